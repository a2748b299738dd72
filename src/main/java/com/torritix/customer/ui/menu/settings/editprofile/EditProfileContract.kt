/*
 * Links the edit-profile screen and its presenter: the presenter takes a name and a picture file,
 * and the view receives the updated AppDetail.
 */
package com.torritix.customer.ui.menu.settings.editprofile

import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView
import com.torritix.utilities.webservices.models.AppDetail
import java.io.File

class EditProfileContract {
    interface View : BaseView {
        fun onApiSuccess(response: AppDetail)
    }

    interface Presenter : BasePresenter<View> {
        fun updateProfileApiCall(name: String, profilePicFile: File)
    }
}
