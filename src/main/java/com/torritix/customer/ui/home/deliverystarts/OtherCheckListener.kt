/*
 * Treats the other box like its three siblings: any change unchecks the rest, and a check records
 * the reason "Other" in the cancelReason holder.
 */
package com.torritix.customer.ui.home.deliverystarts

import android.widget.CheckBox
import android.widget.CompoundButton
import kotlin.jvm.internal.Ref

class OtherCheckListener(private val checkboxChangePlan: CheckBox,
                         private val checkboxDriverLate: CheckBox,
                         private val checkboxEstimatedTimeLong: CheckBox,
                         private val checkboxOther: CheckBox,
                         private val cancelReason: Ref.ObjectRef<String>) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        checkboxChangePlan.isChecked = false
        checkboxDriverLate.isChecked = false
        checkboxEstimatedTimeLong.isChecked = false
        if (isChecked) {
            // Re-checked because clearing a sibling may trigger a listener that unchecks this box
            // too.
            checkboxOther.isChecked = true
            cancelReason.element = "Other"
        }
    }
}
