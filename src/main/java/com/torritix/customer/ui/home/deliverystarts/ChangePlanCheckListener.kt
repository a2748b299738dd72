package com.torritix.customer.ui.home.deliverystarts

import android.widget.CheckBox
import android.widget.CompoundButton
import kotlin.jvm.internal.Ref

class ChangePlanCheckListener(private val checkboxChangePlan: CheckBox,
                              private val checkboxDriverLate: CheckBox,
                              private val checkboxOther: CheckBox,
                              private val checkboxE_TimeLong: CheckBox,
                              private val cancelReason: Ref.ObjectRef<String>) : CompoundButton.OnCheckedChangeListener {
    /**
     * Clears three boxes so that one reason stays selected. Unchecking leaves cancelReason
     * unchanged.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        checkboxChangePlan.isChecked = false
        checkboxDriverLate.isChecked = false
        checkboxOther.isChecked = false
        if (isChecked) {
            // Set again after the clears, because cascading listeners may have unchecked this box.
            checkboxE_TimeLong.isChecked = true
            cancelReason.element = "I change the plan"
        }
    }
}
