/*
 * Shows the saved profile in a read-only pane and an edit pane, and sends an edited name and
 * optional new picture to the presenter. onCreate attaches the presenter, loads the profile stored
 * under PROFILE into both panes, and then wires the listeners. Save checks the name and the
 * network, then passes the name and a File built from imagePath. The presenter answers through
 * showLoader, onApiSuccess, handleApiError or apiFailure. The picture is chosen only after the
 * generated permission check and arrives in onActivityResult; the birth date picked here is shown
 * but never passed to the presenter.
 */
package com.torritix.customer.ui.menu.settings.editprofile

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.torritix.customer.R
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.utils.ImageUtils
import com.torritix.customer.utils.PermissionUtils
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.Constants
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.StatusCode
import com.torritix.utilities.constants.PROFILE
import com.torritix.utilities.getFormatFromDate
import com.torritix.utilities.setRoundProfilePic
import com.torritix.utilities.setRoundProfileUrl
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.torritix.utilities.webservices.models.AppDetail
import kotlinx.android.synthetic.main.activity_edit_profile.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import java.io.File
import java.util.Calendar
import java.util.Locale

class EditProfileActivity : AppCompatActivity(), EditProfileContract.View {

    /**
     * Attached in onCreate and detached in onDestroy; between those calls its results come back
     * through the View methods below.
     */
    private val presenter = EditProfilePresenter()

    private var dialogIndeterminate: DialogIndeterminate? = null
    /**
     * Read from the launching intent; any non-empty value makes a successful save restart at
     * HomeActivity instead of just closing.
     */
    private var openedFrom: String? = null

    /**
     * Starts at the current date, not the stored birth date, and is the date the picker opens on.
     */
    private var selectedDate: Calendar = Calendar.getInstance(Locale.getDefault())

    /**
     * Absolute path of the last captured or picked image; it stays empty until onActivityResult
     * sets it, and Save wraps it in a File either way.
     */
    private var imagePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // Attached before anything can trigger a presenter call, so its callbacks have a view to
        // reach.
        presenter.attachView(this@EditProfileActivity)
        dialogIndeterminate = DialogIndeterminate(this)
        openedFrom = intent.getStringExtra(Constants.EXTRA_FROM)
        setData()
        setListeners()
    }

    /**
     * Set OnClickListeners to click events
     */
    private fun setListeners() {
        tvBack.setOnClickListener {
            onBackPressed()
        }

        eddob.setOnClickListener {
            showDatePicker()
        }

        tvModifyButton.setOnClickListener {
            // Child 1 holds the edit form; Cancel returns to child 0 without resetting anything
            // typed.
            viewFlipper.displayedChild = 1
        }

        tvCancel.setOnClickListener {
            viewFlipper.displayedChild = 0
        }

        ivProfilePic.setOnClickListener {
            // The generated extension opens the picker at once if storage permission is held, and
            // otherwise asks for it first.
            getStorageWithPermissionCheck()
        }

        tvSave.setOnClickListener {
            // Trimmed so a name of only spaces counts as empty and never reaches the presenter.
            val name = etName.text.toString().trim()
            if (name.isEmpty()) {
                showSnack(tvSave, getString(R.string.name_empty_validation_message))
            } else {
                editProfileApiCall(name)
            }
        }
    }

    /**
     * Show date picker
     */
    private fun showDatePicker() {
        val datePicker = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                selectedDate[Calendar.YEAR] = year
                // The picker's month is zero-based, matching Calendar.MONTH.
                selectedDate[Calendar.MONTH] = month
                selectedDate[Calendar.DAY_OF_MONTH] = dayOfMonth

                // If the picked day, with selectedDate's own time of day, lies more than an hour
                // ahead, the whole value becomes now plus one hour; for example, 14:00 now gives
                // 15:00 today.
                val currentTime = Calendar.getInstance()
                currentTime.add(Calendar.HOUR_OF_DAY, 1)
                if (selectedDate.time.after(currentTime.time)) {
                    selectedDate = currentTime.clone() as Calendar
                }
                setDateTimeViews()
            },
            selectedDate[Calendar.YEAR],
            selectedDate[Calendar.MONTH],
            selectedDate[Calendar.DAY_OF_MONTH]
        )

        val newCalendar = Calendar.getInstance()
        datePicker.setCanceledOnTouchOutside(true)
        // Days after today can't be picked in the dialog.
        datePicker.datePicker.maxDate = newCalendar.timeInMillis
        datePicker.show()
    }

    private fun setDateTimeViews() {

        // For example, 5 March 1990 shows as 05-Mar-1990.
        eddob.setText(getFormatFromDate(selectedDate.time, "dd-MMM-yyyy"))
    }

    /**
     * Set data into views
     */
    private fun setData() {
        // Same key that onApiSuccess writes, so a reopened screen shows the last saved response.
        val profile = SharedPrefs.with(this).getObject(PROFILE, AppDetail::class.java)
        etName.setText(profile.user?.name)
        etfullName.setText(profile.user?.firstName)
        edemail.setText(profile.user?.email)
        eddob.setText(profile.user?.dob ?: "")
        edaddress.setText(profile.user?.address)
        edtNationalId.setText(profile.nationalId)
        // Code and number are joined by one space, for example "+44 7700900123".
        edph.setText(String.format("%s %s", profile.user?.phone_code, profile.user?.phone_number))
        if (profile != null) {
            // The picture is loaded into the images of both panes, and only when the URL field is
            // non-empty.
            if (profile.profile_pic_url != null && profile.profile_pic_url!!.isNotEmpty()) {
                ivProfilePic.setRoundProfileUrl("https://cdn.example/images/" + profile.profile_pic)
                ivProfilePic1.setRoundProfileUrl("https://cdn.example/images/" + profile.profile_pic)
            }
        }

        // The read-only pane repeats the same values as plain text.
        tvFirstName.setText(profile.user?.firstName)
        tvName.setText(profile.user?.name)
        tvPhone.setText(profile.user?.phone_number.toString())
        tvEmail.setText(profile.user?.email)
        tvDOB.setText(profile.user?.dob ?: "")
        tvHomeAddres.setText(profile.user?.address)
        tvNationalId.setText(profile.nationalId)
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    private fun editProfileApiCall(name: String) {
        if (CheckNetworkConnection.isOnline(this@EditProfileActivity)) {
            // Only the name and the picture file go to the presenter; the other fields are display
            // only.
            presenter.updateProfileApiCall(name, File(imagePath))
        } else {
            // When offline, no call is made and the error shows on rootView.
            CheckNetworkConnection.showNetworkError(rootView)
        }
    }

    override fun onApiSuccess(response: AppDetail) {
        Toast.makeText(this, getString(R.string.profile_updated_successfully), Toast.LENGTH_LONG)
            .show()
        // Both branches save the response before leaving, so whichever screen comes next reads the
        // updated profile.
        if (openedFrom != null && openedFrom!!.isNotEmpty()) {
            SharedPrefs.with(this).save(PROFILE, response)
            // Clears the whole task first, so HomeActivity starts as a fresh root.
            finishAffinity();
            startActivity(Intent(this, HomeActivity::class.java))
        } else {
            SharedPrefs.with(this).save(PROFILE, response)
            finish()
        }
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        showSWWerror(rootView)
    }

    override fun handleApiError(code: Int?, error: String?) {
        // Unauthorized logs the user out; any other code shows the server message, or an empty
        // snack if there is none.
        if (code == StatusCode.UNAUTHORIZED) {
            AppUtils.logout(this@EditProfileActivity)
        } else {
            showSnack(rootView, error ?: "")
        }
    }

    /**
     * Reached only once the permission is held, either from getStorageWithPermissionCheck or from
     * the result of a granted request.
     */
    @NeedsPermission(value = [Manifest.permission.WRITE_EXTERNAL_STORAGE])
    fun getStorage() {
        ImageUtils.displayImagePicker(this)
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showStorageRationale(request: PermissionRequest) {
        PermissionUtils.showRationalDialog(
            ivProfilePic.context,
            R.string.permission_required_to_select_image,
            request
        )
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onNeverAskAgainRationale() {
        PermissionUtils.showAppSettingsDialog(
            ivProfilePic.context,
            R.string.permission_required_to_select_image
        )
    }

    // Delegate the permission handling to the dispatcher
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This two-argument call resolves to the generated extension, not to this three-argument
        // override.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK leaves the current picture and path unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImageUtils.REQUEST_CAMERA) {
                // The camera result is read from the file ImageUtils supplies, not from data.
                val file: File = ImageUtils.getFile(this)
                ivProfilePic.setRoundProfilePic(file)
                imagePath = file.absolutePath
            } else if (requestCode == ImageUtils.REQUEST_GALLERY && data != null) {
                // A picture that can't be read leaves the current one.
                val file: File = ImageUtils.getImagePathFromGallery(this, data.data!!) ?: return
                // This path is what Save uploads later.
                ivProfilePic.setRoundProfilePic(file)
                imagePath = file.absolutePath
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // newBase!! throws if the system ever passes null.
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Sets the stored language on the incoming configuration before it is applied.
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this@EditProfileActivity)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }

}
