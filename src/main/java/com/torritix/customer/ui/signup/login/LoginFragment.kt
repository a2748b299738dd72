/*
 * Shows the phone login screen, where the user picks a country code and enters a number; tapping
 * next validates it, reads the last known location and hands a field map to LoginPresenter. The
 * presenter answers through onApiSuccess, which stores the access token and opens OtpFragment with
 * the number, OTP and map, or through the error methods, which show a snackbar. The presenter is
 * attached in onViewCreated and detached in onDestroyView, so its callbacks reach this view only
 * between those points. A language spinner saves the chosen language id and restarts the app so
 * the new locale applies. Location is read once when the view is created and again on every next
 * tap, and each read writes latitude and longitude to shared preferences.
 */
package com.torritix.customer.ui.signup.login

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.torritix.customer.MainActivity
import com.torritix.customer.R
import com.torritix.customer.ui.home.WebViewActivity
import com.torritix.customer.ui.signup.verifytop.OtpFragment
import com.torritix.customer.webservices.models.SendOtp
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.Constants
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.Utils
import com.torritix.utilities.getLanguage
import com.torritix.utilities.getLanguageId
import com.torritix.utilities.showSnack
import com.torritix.utilities.constants.ACCESS_TOKEN
import com.torritix.utilities.constants.ACCESS_TOKEN_KEY
import com.torritix.utilities.constants.LANGUAGE_CHANGED
import com.torritix.utilities.constants.PREFS_LANGUAGE_ID
import com.torritix.utilities.constants.TITLE
import com.torritix.utilities.constants.URL_TO_LOAD
import com.torritix.utilities.location.LocationProvider
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.hbb20.CountryCodePicker

import java.util.TimeZone

/**
 * Login Screen
 */
class LoginFragment : Fragment(), View.OnClickListener, LoginContract.View {
    /**
     * Created with the fragment, so the same presenter is reused if the view is recreated; only
     * its attached view changes.
     */
    private val presenter = LoginPresenter()
    /**
     * Resets the signupCCP entry in the country picker preference file on every attach, before any
     * view exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        context.getSharedPreferences("CCP_PREF_FILE", Context.MODE_PRIVATE)?.edit()
            ?.putString("signupCCP", "")?.apply()
    }

    /**
     * Set in onViewCreated, so showLoader must not run before then or the lateinit access throws.
     */
    private lateinit var dialogIndeterminate: DialogIndeterminate
    /**
     * Built with this fragment as host, which is why permission and activity results are forwarded
     * to it below.
     */
    private lateinit var locationProvider: LocationProvider
    private var languagesAdapter: ArrayAdapter<String>? = null
    private var isPhoneNoValid = false
    /**
     * Filled from R.array.languages, where index i corresponds to language id i + 1.
     */
    private var languages: Array<String>? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // ADJUST_PAN pans the window so the focused phone field stays visible when the keyboard
        // opens, instead of resizing the layout.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return inflater.inflate(R.layout.fragment_salem_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(activity)
        // Of the two default country calls, the name-code call runs second and so sets the country
        // shown, and registering etPhone lets the picker work on that field's number.
        requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker).setCountryForPhoneCode(1)
        requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker).setCountryForNameCode("jo")
        requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker).registerCarrierNumberEditText(requireView().findViewById(
            R.id.etPhone))
        setSpannableTermsAndConditions()
        setListeners()
        setLanguageAdapter()
        locationProvider =
            LocationProvider.CurrentLocationBuilder(activity, this).build()
        // Saves 0.0 for both coordinates when no last location exists, so the preferences hold
        // numbers after this callback either way.
        locationProvider.getLastKnownLocation(object : OnSuccessListener<Location?> {
            // Got last known location. In some rare situations this can be null.
            override fun onSuccess(location: Location?) {
                SharedPrefs.with(activity)
                    .save(Constants.LATITUDE, if (location != null) location.latitude else 0.0)
                SharedPrefs.with(activity)
                    .save(Constants.LONGITUDE, if (location != null) location.longitude else 0.0)
            }
        })
    }

    /**
     * Set Terms and Conditions Label
     */
    private fun setSpannableTermsAndConditions() {
        // Both spans run from 0 to the full length, so the whole label is underlined and bold.
        val spannableString = SpannableString(getString(R.string.terms_and_conditions))
        val underlineSpan = UnderlineSpan()
        spannableString.setSpan(underlineSpan, 0, spannableString.length, 0)
        val boldSpan = StyleSpan(Typeface.BOLD)
        spannableString.setSpan(boldSpan, 0, spannableString.length, 0)
        val tvTermsCondition: TextView = requireView().findViewById(R.id.tvTermsConditions)
        tvTermsCondition.text = spannableString
    }

    /**
     * Set Listeners
     */
    private fun setListeners() {
        requireView().findViewById<FloatingActionButton>(R.id.fabNext).setOnClickListener(this)
        // Opens the terms page in WebViewActivity, passing the title and the address to load as
        // extras.
        requireView().findViewById<TextView>(R.id.tvTerms).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(
                    Intent(activity, WebViewActivity::class.java)
                        .putExtra(TITLE, getString(R.string.terms_and_conditions))
                        .putExtra(
                            URL_TO_LOAD,
                            "https://terms.example/terms-conditions"
                        )
                )
            }
        })
    }

    /**
     * Only fabNext is handled; the request map is built inside the location callback, so nothing
     * is sent until the location read returns.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fabNext -> {
                if (isValidationOk()) {
                    locationProvider.getLastKnownLocation(object : OnSuccessListener<Location?> {
                        // Got last known location. In some rare situations this can be null.
                        override fun onSuccess(location: Location?) {
                            SharedPrefs.with(activity)
                                .save(Constants.LATITUDE, if (location != null) location.latitude else 0.0)
                            SharedPrefs.with(activity)
                                .save(Constants.LONGITUDE, if (location != null) location.longitude else 0.0)

                            val map = HashMap<String, String>()
                            map["phone_code"] = requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker).selectedCountryCodeWithPlus
                            // Keeps digits only, for example "79 123-4567" becomes "791234567".
                            map["phone_number"] = requireView().findViewById<EditText>(R.id.etPhone).text.toString().replace("[^0-9]".toRegex(), "")
                            map["timezone"] = TimeZone.getDefault().id
                            // A null location is sent as "0.0", matching what is saved to
                            // preferences above.
                            map["latitude"] = location?.latitude?.toString() ?: "0.0"
                            map["longitude"] = location?.longitude?.toString() ?: "0.0"
                            Log.e("Test", "Phone code: ${requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker).selectedCountryCodeWithPlus}")
                            // When offline no request is made, and the network error is shown
                            // anchored on fabNext.
                            if (CheckNetworkConnection.isOnline(activity)) presenter.sendOtpApiCall(map) else CheckNetworkConnection.showNetworkError(requireView().findViewById(R.id.fabNext))
                        }
                    })
                }
            }
        }
    }

    /**
     * Check phone number ie valid or not
     */
    private fun isValidationOk(): Boolean {
        // Checks run in order and stop at the first failure: "   " trims to empty and gets the
        // phone message, "0791234567" gets the leading-zero message, and "1234" gets the phone
        // message for being shorter than 5.
        if (requireView().findViewById<EditText>(R.id.etPhone).text.toString()
                .trim().isEmpty()
        ) {
            requireView().findViewById<FloatingActionButton>(R.id.fabNext)?.showSnack(getString(R.string.phone_validation_message))
        } else if (requireView().findViewById<EditText>(R.id.etPhone).text.toString()
                .trim().startsWith("0")
        ) {
            requireView().findViewById<FloatingActionButton>(R.id.fabNext)?.showSnack(getString(R.string.not_start_with))
        } else if(requireView().findViewById<EditText>(R.id.etPhone).text.length < 5){
            requireView().findViewById<FloatingActionButton>(R.id.fabNext)?.showSnack(getString(R.string.phone_validation_message))
        } else {
            return true
        }
        return false
    }

    /**
     * Language set adapter
     */
    private fun setLanguageAdapter() {
        // Spinner positions are 0-based while language ids are 1-based, so the code adds or
        // removes 1 when converting.
        languages = resources.getStringArray(R.array.languages)
        activity?.let {
            languagesAdapter = ArrayAdapter(
                it, R.layout.layout_spinner_languages, languages!!
            )
            languagesAdapter?.setDropDownViewResource(R.layout.item_languages)
            requireView().findViewById<Spinner>(R.id.spinnerLanguages).adapter = languagesAdapter
            // The stored language id picks the row, for example id 2 selects position 1.
            requireView().findViewById<Spinner>(R.id.spinnerLanguages).setSelection(getLanguageId(LocaleManager.getLanguage(activity)) - 1)
            requireView().findViewById<Spinner>(R.id.spinnerLanguages).onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The spinner also reports its first selection after layout; comparing with
                    // the current language keeps that callback, or picking the same language
                    // again, from restarting the app.
                    if (LocaleManager.getLanguage(activity) != getLanguage(position + 1)) {
                        // Saves the new id and the changed flag before setNewLocale, because that
                        // call ends the process.
                        SharedPrefs.get().save(PREFS_LANGUAGE_ID, position + 1)
                        SharedPrefs.get().save(LANGUAGE_CHANGED, true)
                        setNewLocale(getLanguage(position + 1), true)
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        } ?: run {
            // Without a host activity the adapter cannot be built, so this throws instead of
            // leaving the spinner empty.
            throw NullPointerException()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // LocationProvider expects non-null strings, so the array is cast to Array<out String>
        // before forwarding.
        locationProvider.onRequestPermissionsResult(requestCode, permissions as Array<out String>, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        locationProvider.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The token goes both to shared preferences and to the global ACCESS_TOKEN, which gets "" when
     * the response has none.
     */
    override fun onApiSuccess(response: SendOtp?, map: Map<String, String>) {
        SharedPrefs.with(activity).save(ACCESS_TOKEN_KEY, response?.access_token)
        ACCESS_TOKEN = response?.access_token ?: ""
        val fragment = OtpFragment()
        val bundle = Bundle()
        val stringBuilder = StringBuilder()
        // Builds the displayed number as code, dash, digits, for example "+962" and "791234567"
        // give "+962-791234567".
        stringBuilder.append(requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker).selectedCountryCodeWithPlus)
        stringBuilder.append("-")
        stringBuilder.append(requireView().findViewById<EditText>(R.id.etPhone).text.toString().replace("[^0-9]".toRegex(), ""))
        bundle.putString("phone_number", stringBuilder.toString())
        bundle.putString("otp", response?.otp.toString())
        bundle.putString("access_token", response?.access_token)
        // The cast holds because this map is the HashMap built in onClick and passed back through
        // the presenter unchanged.
        bundle.putSerializable("map", map as HashMap<String, String>)
        fragment.arguments = bundle
        // When the fragment has no fragment manager, the OTP screen is not opened.
        fragmentManager?.let { manager ->
            Utils.addFragment(manager, fragment, R.id.container, OtpFragment::class.java.simpleName)
        }
    }

    /**
     * Called by the presenter with true before the request and false when it ends.
     */
    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate.show(isLoading)
    }

    /**
     * Shown when the request itself fails, with a generic error message.
     */
    override fun apiFailure() {
        requireView().findViewById<FloatingActionButton>(R.id.fabNext).showSnack(getString(R.string.sww_error))
    }

    /**
     * Shows the server's message; the status code is not used here.
     */
    override fun handleApiError(code: Int?, error: String?) {
        requireView().findViewById<FloatingActionButton>(R.id.fabNext).showSnack(error.toString())
    }

    /**
     * Detaching here keeps presenter callbacks that arrive after the views are gone from reaching
     * this fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    //Change language and restart the app
    private fun setNewLocale(language: String, restartProcess: Boolean): Boolean {
        // activity!! throws if the fragment is no longer attached.
        LocaleManager.setNewLocale(
            activity!!,
            language
        )
        val intent = Intent(activity, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes the current activities, so MainActivity starts as the
        // only activity in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra(MainActivity.EXTRA_HOLD, false)
        startActivity(intent)
        if (restartProcess) {
            // Ends the process after the launch is requested, so the app comes back up under the
            // new locale.
            System.exit(0)
        }
        return true
    }

    //country code picker
    private val phoneNoValidationChangeListener =
        CountryCodePicker.PhoneNumberValidityChangeListener { isValidNo -> isPhoneNoValid = isValidNo }
}
