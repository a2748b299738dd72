/*
 * Collects the address and date of birth on the last sign-up screen. It sends them as a multipart
 * request through EnterNamePresenter, together with name, email, national id and profile image
 * path taken from the fragment arguments. The view is attached in onViewCreated and detached in
 * onDestroyView, and the presenter answers through showLoader, onApiSuccess, handleApiError or
 * apiFailure. On success the token and profile are stored and HomeActivity replaces the sign-up
 * screens.
 */
package com.torritix.customer.ui.signup.entername

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.torritix.customer.R
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.utils.YMDPicker
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.torritix.utilities.constants.ACCESS_TOKEN
import com.torritix.utilities.constants.ACCESS_TOKEN_KEY
import com.torritix.utilities.constants.PROFILE
import com.torritix.utilities.webservices.models.AppDetail
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EnterNameFragment : Fragment(), EnterNameContract.View {
    var ph_num: String = ""
    var name: String = ""
    var email: String = ""
    var firstName: String = ""
    var strdob: String = ""
    var strNationalId: String = ""
    var strProfileImage: String = ""

    private lateinit var dialogIndeterminate: DialogIndeterminate

    private val presenter = EnterNamePresenter()
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_dob_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(activity)

        requireView().findViewById<YMDPicker>(R.id.ymdhPicker).setSelectionDivider(ColorDrawable(resources.getColor(R.color.orange5B39)))
        requireView().findViewById<YMDPicker>(R.id.ymdhPicker).setSelectionDividerHeight(10)

        // Calling toString on the nullable lookup turns a missing argument into the text "null",
        // not an empty string, and that text is what gets sent.
        ph_num = (arguments?.getString("phone_number")).toString()
        name = (arguments?.getString("name")).toString()
        firstName = (arguments?.getString("firstName")).toString()
        email = (arguments?.getString("email")).toString()
        strNationalId = (arguments?.getString("nationalID")).toString()
        strProfileImage = (arguments?.getString("profilePic")).toString()

        val calendar: Calendar = Calendar.getInstance()
        // Setting YEAR to its own value leaves the calendar at the current moment, so the picker's
        // max date is now and no future birth date can be chosen.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR))
        requireView().findViewById<YMDPicker>(R.id.ymdhPicker).setMaxDate(calendar.time.time)
        setListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    private fun setListeners() {
        requireView().findViewById<TextView>(R.id.tvnext).setOnClickListener {
            val strAddress = requireView().findViewById<TextInputEditText>(R.id.edaddress).text.toString().trim()
            // The address is the only field checked in this handler; an empty or blank value stops
            // the submit with a snackbar.
            if (strAddress.isEmpty()) {
                showSnack(requireView().findViewById<TextView>(R.id.tvnext), getString(R.string.address_empty_validation_message))
            } else {
                val nameMap = HashMap<String, RequestBody>()
                nameMap["name"] = RequestBody.create(MediaType.parse("text/plain"), name)
                nameMap["firstName"] = RequestBody.create(MediaType.parse("text/plain"), firstName)
                nameMap["lastName"] = RequestBody.create(MediaType.parse("text/plain"), "")
                nameMap["address"] = RequestBody.create(MediaType.parse("text/plain"), strAddress)
                nameMap["email"] = RequestBody.create(MediaType.parse("text/plain"), email)
                nameMap["dob"] = RequestBody.create(MediaType.parse("text/plain"), strdob)
                nameMap["nationalId"] = RequestBody.create(MediaType.parse("text/plain"), strNationalId)
                // The key carries a closing quote and a filename attribute, so once written into a
                // form-data Content-Disposition name the part reads as a file upload of the
                // profilePic path.
                nameMap["profile_pic\"; filename=\"userProfilePic1.png\" "] = RequestBody.create(MediaType.parse("image/jpeg"), File(strProfileImage))

                // When offline, nothing is sent, the map built above is discarded, and the network
                // error is shown on rootView.
                if (CheckNetworkConnection.isOnline(activity))
                    presenter.addNameApiCall(nameMap)
                else CheckNetworkConnection.showNetworkError(requireView().findViewById<ConstraintLayout>(R.id.rootView))

            }

        }
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            fragmentManager?.popBackStack()
        }
        // strdob starts as today's date in dd-MMM-yyyy, so a submit without touching the picker
        // still sends a value in the format the listener produces.
        val cal: Calendar = Calendar.getInstance()
        val dateFormat: SimpleDateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        strdob = dateFormat.format(cal.time);
        requireView().findViewById<YMDPicker>(R.id.ymdhPicker).setOnDateChangedListener { view, year, monthOfYear, dayOfMonth, isAm ->
            Log.e("TEST HERE", "year: $year  monthOfYear: $monthOfYear dayOfMonth: $dayOfMonth");
            // monthOfYear is treated as zero-based, hence the +1. Day 5, month 2, year 1990 gives
            // 5-3-1990; dd-MM-yyyy parses that, and dd-MMM-yyyy rewrites it as 05-Mar-1990 in an
            // English locale.
            strdob = String.format("%s-%s-%s", dayOfMonth, monthOfYear + 1, year);
            val pickedDate = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(strdob)
            val formatterRequired = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
            strdob = formatterRequired.format(pickedDate)
            Log.e("TEST HERE", "strdob: $strdob")
        }
    }

    override fun onApiSuccess(response: AppDetail?) {
        // A missing response or token stores an empty string, both in the in-memory ACCESS_TOKEN
        // and in shared preferences, along with the whole AppDetail as the profile.
        ACCESS_TOKEN = response?.access_token ?: ""
        SharedPrefs.with(activity).save(ACCESS_TOKEN_KEY, response?.access_token ?: "")
        SharedPrefs.with(activity).save(PROFILE, response)
        // finishAffinity closes this activity and those below it with the same affinity, so Back
        // cannot lead into the sign-up screens.
        activity?.finishAffinity()
        startActivity(Intent(activity, HomeActivity::class.java))
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate.show(isLoading)
    }

    override fun apiFailure() {
        showSWWerror(requireView().findViewById<FloatingActionButton>(R.id.fabNext))

    }

    override fun handleApiError(code: Int?, error: String?) {
        showSnack(requireView().findViewById<FloatingActionButton>(R.id.fabNext), error.toString())

    }
}
