/*
 * Makes the change-plan box one choice among four cancel-reason boxes: each change unchecks the
 * other three, and a check writes its reason into the shared cancelReason holder.
 */
package com.torritix.customer.ui.home.deliverystarts

import android.widget.CheckBox
import android.widget.CompoundButton
import kotlin.jvm.internal.Ref

class ChangePlanCheckListener(private val checkboxEstimatedTimeLong: CheckBox,
                              private val checkboxDriverLate: CheckBox,
                              private val checkboxOther: CheckBox,
                              private val checkboxChangePlan: CheckBox,
                              private val cancelReason: Ref.ObjectRef<String>) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        checkboxEstimatedTimeLong.isChecked = false
        checkboxDriverLate.isChecked = false
        checkboxOther.isChecked = false
        if (isChecked) {
            // Re-checked because unchecking another box can fire a listener that clears this one;
            // an uncheck leaves cancelReason unchanged.
            checkboxChangePlan.isChecked = true
            cancelReason.element = "I change the plan"
        }
    }
}
