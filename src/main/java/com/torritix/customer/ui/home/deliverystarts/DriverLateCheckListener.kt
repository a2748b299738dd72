/*
 * Keeps the driver-late box exclusive among the four cancel-reason boxes: any change clears the
 * others, and checking it stores "Driver is late" in cancelReason.
 */
package com.torritix.customer.ui.home.deliverystarts

import android.widget.CheckBox
import android.widget.CompoundButton
import kotlin.jvm.internal.Ref

class DriverLateCheckListener(private val checkboxChangePlan: CheckBox,
                              private val checkboxEstimatedTimeLong: CheckBox,
                              private val checkboxOther: CheckBox,
                              private val checkboxDriverLate: CheckBox,
                              private val cancelReason: Ref.ObjectRef<String>) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        checkboxChangePlan.isChecked = false
        checkboxEstimatedTimeLong.isChecked = false
        checkboxOther.isChecked = false
        if (isChecked) {
            // Set again in case a cascaded listener on another box unchecked it; an uncheck keeps
            // the old reason.
            checkboxDriverLate.isChecked = true
            cancelReason.element = "Driver is late"
        }
    }
}
