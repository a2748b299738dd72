/*
 * Collects a customer's name, email and profile photo during sign-up, then either submits them
 * through EnterNamePresenter or passes them on to EnterNameFragment. The presenter is attached in
 * onViewCreated and detached in onDestroyView. While attached, it reports back through showLoader,
 * onApiSuccess, apiFailure and handleApiError. The photo comes from a camera or gallery picker
 * that opens only after a runtime permission check. onActivityResult records the chosen file in
 * profilePicPath, which both forward buttons require. After a successful submit, the returned
 * token and profile are saved and the task is replaced by HomeActivity.
 */
package com.torritix.customer.ui.signup.entername

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torritix.customer.R
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.utils.ImageUtils
import com.torritix.customer.utils.PermissionUtils
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.Utils
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.torritix.utilities.constants.ACCESS_TOKEN
import com.torritix.utilities.constants.ACCESS_TOKEN_KEY
import com.torritix.utilities.constants.PROFILE
import com.torritix.utilities.webservices.models.AppDetail
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import kotlinx.android.synthetic.main.fragment_customer_detail_name.*
import kotlinx.android.synthetic.main.fragment_customer_detail_name.view.*
import okhttp3.MediaType
import okhttp3.RequestBody
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class CustomerDetailFragment : Fragment(), EnterNameContract.View {

    var ph_num: String = ""
    private lateinit var dialogIndeterminate: DialogIndeterminate
    private val presenter = EnterNamePresenter()
    /**
     * Absolute path of the picked photo. It stays empty until a picker result arrives, and both
     * forward buttons refuse to continue while it is empty.
     */
    private var profilePicPath=""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_customer_detail_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before any presenter callback, since showLoader uses this lateinit dialog.
        dialogIndeterminate = DialogIndeterminate(activity as Context)
        presenter.attachView(this)

        // Calling toString on a missing argument yields the text "null", so the field never holds
        // a Kotlin null.
        ph_num = arguments?.getString("phone_number").toString()

        view.edph.setText(ph_num)
        view.edph.isActivated = false
        setListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    private fun setListeners() {
        fabNext.setOnClickListener {

            var firstName=edfirstname.text.toString().trim()
            var name=edname.text.toString().trim()

            var email=edemail.text.toString().trim()
            var nationalId=edtIdCard.text.toString().trim()

            // Checks run in order and stop at the first failure. With no photo and an empty name,
            // only the image message appears. Email is not checked here.
            when {
                profilePicPath.isEmpty() -> {
                    showSnack(tvnext, getString(R.string.please_select_image))
                    return@setOnClickListener
                }

                name.isEmpty() -> {
                    showSnack(tvnext, getString(R.string.name_empty_validation_message))
                    return@setOnClickListener
                }

            }

            // Each text field is wrapped as a text/plain body so the presenter can send it as a
            // part of the request.
            val map = HashMap<String, RequestBody>().apply {

                put("name", RequestBody.create(MediaType.parse("text/plain"),name))
                put("email", RequestBody.create(MediaType.parse("text/plain"),email))
                // The key puts a quoted filename clause after the field name. An encoder that
                // writes the key into the part's name attribute therefore also emits a filename
                // for the photo.
                put("profile_pic\"; filename=\"profile_picPic1.png\" ", RequestBody.create(MediaType.parse("image/jpeg"),File(profilePicPath)))
            }
            // When offline, the network error is shown and no request is made.
            if (CheckNetworkConnection.isOnline(activity as Context))
                presenter.addNameApiCall(map)
            else
                CheckNetworkConnection.showNetworkError(rootView)
        }
        imageView2.setOnClickListener {
            // Runs getStorage only once the camera and storage permissions are granted; otherwise
            // the rationale or settings handlers below are used.
            getStorageWithPermissionCheck()
        }

        const_upload_certificate.setOnClickListener {
            getStorageWithPermissionCheck()

        }

        ivBack.setOnClickListener {
            // Pops every entry up to and including the one named "backstack".
            fragmentManager?.popBackStack("backstack", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }

        // The date-of-birth and address step, which sends these details together with its own.
        tvnext.setOnClickListener {
            when {
                profilePicPath.isEmpty() -> showSnack(tvnext, getString(R.string.please_select_image))
                edname.text.toString().trim().isEmpty() -> showSnack(tvnext, getString(R.string.name_empty_validation_message))
                else -> fragmentManager?.let {
                    val fragment = EnterNameFragment()
                    fragment.arguments = Bundle().apply {
                        putString("phone_number", ph_num)
                        putString("name", edname.text.toString().trim())
                        putString("firstName", edfirstname.text.toString().trim())
                        putString("email", edemail.text.toString().trim())
                        putString("nationalID", edtIdCard.text.toString().trim())
                        putString("profilePic", profilePicPath)
                    }
                    // The fragment is tagged with its simple class name.
                    Utils.addFragment(it, fragment, R.id.container, EnterNameFragment::class.java.simpleName)
                }
            }
        }
    }


    /**
     * Nothing is saved until the user presses OK, and the dialog cannot be dismissed any other
     * way. A null response stores an empty token.
     */
    override fun onApiSuccess(response: AppDetail?) {
        MaterialAlertDialogBuilder(requireActivity())
            .setCancelable(false)
            .setMessage(resources.getString(R.string.desc_sign_up_success))
            .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->


                Log.e("TEST HERE", "response: ${response}")
                // The token goes both into the process-wide ACCESS_TOKEN for the running session
                // and into SharedPrefs for later launches.
                ACCESS_TOKEN = response?.access_token ?: ""
                SharedPrefs.with(activity as Context)
                    .save(ACCESS_TOKEN_KEY, response?.access_token ?: "")

                SharedPrefs.with(activity as Context)
                    .save(PROFILE, response)
                // finishAffinity closes this activity and those below it in the task, so Back
                // cannot return to sign-up. HomeActivity is then started.
                activity?.finishAffinity()
                startActivity(Intent(activity as Context, HomeActivity::class.java))

            }
            .show()
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate.show(isLoading)
    }

    override fun apiFailure() {
        showSWWerror(fabNext)
    }

    override fun handleApiError(code: Int?, error: String?) {
        // When no message arrived, the snackbar shows the text "null".
        showSnack(fabNext, error.toString())
    }

    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun getStorage() {
        ImageUtils.displayImagePicker(this)
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to PermissionsDispatcher, which calls getStorage or
        // onNeverAskAgainRationale depending on the grant.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @OnShowRationale(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun showStorageRationale(request: PermissionRequest) {
        // The request is passed on so the dialog's choice can proceed with or cancel the
        // permission prompt.
        PermissionUtils.showRationalDialog(
            imageView2.context,
            R.string.permission_required_to_select_image,
            request
        )
    }


    @OnNeverAskAgain(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun onNeverAskAgainRationale() {
        // Used once the user has chosen never to be asked again; only the app settings screen can
        // grant the permissions then.
        PermissionUtils.showAppSettingsDialog(
            imageView2.context,
            R.string.permission_required_to_select_image
        )
    }


    // Result of the camera (1) or gallery (2) image picker
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick changes nothing, so any earlier photo path is kept.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                ImageUtils.REQUEST_CAMERA -> {

                    // The camera image is read from the file ImageUtils.getFile returns, not from
                    // data.
                    ImageUtils.getFile(requireActivity()).let {
                        txt_file_name_vehicle.text = it.name
                        tv_to_be_uploaded.text =
                            getString(R.string.uploaded_media)
                        Glide.with(imageView2.context)
                            .setDefaultRequestOptions(RequestOptions().circleCrop())
                            .load(it).into(imageView2)

                        profilePicPath = it.absolutePath
                    }

                }
                ImageUtils.REQUEST_GALLERY -> {
                    if (data != null) {
                        // If the Uri cannot be resolved to a file, the let block is skipped and
                        // the previous photo stays.
                        ImageUtils.getImagePathFromGallery(requireActivity(), data.data!!)
                            ?.let {
                                txt_file_name_vehicle.text = it.name
                                tv_to_be_uploaded.text =
                                    getString(R.string.uploaded_media)

                                Glide.with(imageView2.context)
                                    .setDefaultRequestOptions(RequestOptions().circleCrop())
                                    .load(it)
                                    .into(imageView2)

                                profilePicPath = it.absolutePath

                            }

                    }
                }
            }
        }
    }
}
