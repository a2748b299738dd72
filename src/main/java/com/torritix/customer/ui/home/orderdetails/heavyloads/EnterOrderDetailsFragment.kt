/*
 * Edits the load details kept on the host activity's shared serviceRequestModel. The fields are
 * filled from the model when the view is created. They are written back by saveDetails before
 * moving on to ConfirmBookingFragment and again whenever the view is destroyed. A photo is added
 * in three steps: a storage permission request handled by the PermissionsDispatcher annotations,
 * then the image picker, then onActivityResult, which appends the chosen file's path to the
 * model's images and redraws the thumbnail row.
 */
package com.torritix.customer.ui.home.orderdetails.heavyloads

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torritix.customer.R
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.utils.ImageUtils
import com.torritix.customer.utils.PermissionUtils
import com.torritix.customer.webservices.models.ServiceRequestModel
import com.torritix.utilities.hideKeyboard
import kotlinx.android.synthetic.main.fragment_heavy_order_details.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import java.io.File

/**
 * Freight and tow order details: photos of the load, its weight, what it is and notes for the
 * driver, all kept on the shared order.
 */
@RuntimePermissions
class EnterOrderDetailsFragment : Fragment() {

    /**
     * This is the same object as the activity's serviceRequestModel, so changes made here are seen
     * by the later booking screens. It is set in onCreate, before any view callback uses it.
     */
    private lateinit var serviceRequest: ServiceRequestModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be HomeActivity; any other host makes this cast throw ClassCastException.
        serviceRequest = (activity as HomeActivity).serviceRequestModel
        // Explode transitions exist only from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enterTransition = Explode()
            exitTransition = Explode()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_heavy_order_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Values already on the order come back when returning to this screen.
        if (serviceRequest.product_weight > 0) etWeight.setText(serviceRequest.product_weight.toString())
        etMaterialDetails.setText(serviceRequest.material_details ?: "")
        etDetails.setText(serviceRequest.details ?: "")
        showImages()

        tvBack.setOnClickListener { activity?.onBackPressed() }
        tvAddPhoto.setOnClickListener { getStorageWithPermissionCheck() }
        tvNext.setOnClickListener {
            it.hideKeyboard()
            saveDetails()
            // The order is set to BOOK_NOW each time Next is pressed, overwriting any earlier
            // value.
            serviceRequest.future = ServiceRequestModel.BOOK_NOW
            // The transaction is added under the name "backstack", which later screens pop
            // inclusively to get back to the services.
            fragmentManager?.beginTransaction()?.replace(R.id.container, ConfirmBookingFragment())
                ?.addToBackStack("backstack")?.commit()
        }
    }

    override fun onDestroyView() {
        // Typed values survive going to the next screen and back.
        saveDetails()
        super.onDestroyView()
    }

    private fun saveDetails() {
        // If the synthetic view reference is null, the method returns and leaves the model
        // unchanged.
        if (etWeight == null) return
        // Example: " 12 " becomes 12, while "", "abc" or "12.5" become 0, which then reloads as an
        // empty field.
        serviceRequest.product_weight = etWeight.text.toString().trim().toIntOrNull() ?: 0
        serviceRequest.material_details = etMaterialDetails.text.toString().trim()
        serviceRequest.details = etDetails.text.toString().trim()
    }

    private fun showImages() {
        // Every thumbnail is removed and built again, so calling this after each new photo never
        // duplicates views.
        llImages.removeAllViews()
        // Each thumbnail is a square four times fab_margin: a 16 px margin gives 64 px tiles with
        // an 8 px gap between them.
        val size = resources.getDimensionPixelSize(R.dimen.fab_margin) * 4
        for (path in serviceRequest.images) {
            val imageView = ImageView(context)
            imageView.layoutParams = LinearLayout.LayoutParams(size, size).apply { rightMargin = size / 8 }
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // Images are loaded from the local file path, center-cropped to fill the square.
            Glide.with(this).setDefaultRequestOptions(RequestOptions().centerCrop()).load(File(path)).into(imageView)
            llImages.addView(imageView)
        }
    }

    /**
     * Runs once storage access is granted: camera or gallery picker.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun getStorage() {
        ImageUtils.displayImagePicker(this)
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the generated dispatcher, which then runs getStorage,
        // showStorageRationale or onNeverAskAgainRationale.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showStorageRationale(request: PermissionRequest) {
        // Shown after an earlier denial; the pending request is passed to the dialog.
        PermissionUtils.showRationalDialog(requireContext(), R.string.permission_required_to_select_image, request)
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onNeverAskAgainRationale() {
        PermissionUtils.showAppSettingsDialog(requireContext(), R.string.permission_required_to_select_image)
    }

    /**
     * Camera (1) or gallery (2) result: the photo's path is added to the order.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker that was cancelled or failed changes nothing.
        if (resultCode != Activity.RESULT_OK) return
        val file: File? = when (requestCode) {
            // For a camera result, the file comes from ImageUtils.getFile and not from the
            // returned intent.
            ImageUtils.REQUEST_CAMERA -> ImageUtils.getFile(requireActivity())
            // A gallery result with no URI, or one whose path lookup gives null, adds nothing.
            ImageUtils.REQUEST_GALLERY -> data?.data?.let { ImageUtils.getImagePathFromGallery(requireActivity(), it) }
            else -> null
        }
        file?.let {
            serviceRequest.images.add(it.absolutePath)
            showImages()
        }
    }
}
