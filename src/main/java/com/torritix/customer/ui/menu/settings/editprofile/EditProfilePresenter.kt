package com.torritix.customer.ui.menu.settings.editprofile

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError
import com.torritix.utilities.webservices.models.AppDetail
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Presenter for EditProfileActivity: sends the name, and the picture when one was picked, as a
 * multipart profile update.
 */
class EditProfilePresenter : BasePresenterImpl<EditProfileContract.View>(), EditProfileContract.Presenter {

    /**
     * With no picture picked the activity passes File(""), which does not exist, so no file part
     * is sent and the server keeps the old picture.
     */
    override fun updateProfileApiCall(name: String, profilePicFile: File) {
        val map = HashMap<String, RequestBody>()
        map["name"] = RequestBody.create(MediaType.parse("text/plain"), name)
        if (profilePicFile.exists()) {
            // The part name closes the quoted name and adds a filename, so the part is a file upload.
            map["profile_pic\"; filename=\"${profilePicFile.name}\" "] =
                RequestBody.create(MediaType.parse("image/jpeg"), profilePicFile)
        }
        view?.showLoader(true)
        RestClient.get().updateProfile(map).enqueue(object : Callback<ApiResponse<AppDetail>> {
            override fun onResponse(call: Call<ApiResponse<AppDetail>>, response: Response<ApiResponse<AppDetail>>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    // A 2xx reply still needs a body statusCode of success and a profile in result.
                    val result = response.body()?.result
                    if (response.body()?.statusCode == SUCCESS_CODE && result != null) {
                        view?.onApiSuccess(result)
                    } else
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                } else {
                    // Non-2xx replies carry the code and message in the error body.
                    val apiError = getApiError(response?.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            // No usable reply (network error, cancelled call, failed conversion).
            override fun onFailure(call: Call<ApiResponse<AppDetail>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }
}
