/*
 * Pairs the settings screen with its presenter: the presenter sends a language id and notification
 * flag, and the view hears of success.
 */
package com.torritix.customer.ui.menu.settings

import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

/**
 * Contract for SettingsActivity.
 */
class SettingsContract {
    interface View : BaseView {
        fun onSettingsApiSuccess()
    }
    interface Presenter : BasePresenter<View> {
        fun updateSettingsApiCall(languageId: String, notificationFlag: String)
    }
}
