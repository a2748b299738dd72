package com.torritix.customer.ui.signup.verifytop

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.torritix.customer.R
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.signup.entername.CustomerDetailFragment
import com.torritix.customer.webservices.models.SendOtp
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.ACCESS_TOKEN
import com.torritix.utilities.constants.ACCESS_TOKEN_KEY
import com.torritix.utilities.constants.PROFILE
import com.torritix.utilities.constants.SERVICES
import com.torritix.utilities.showSnack
import com.torritix.utilities.webservices.models.LoginModel

import kotlinx.android.synthetic.main.fragment_otp.*

/**
 * Verify Code Screen. LoginFragment opens it with phone_number ("+code-number"), otp,
 * access_token and map (its sendOtp request).
 */
class OtpFragment : Fragment(), OtpContract.View {
    private val presenter = OtpPresenter()

    private lateinit var dialogIndeterminate: DialogIndeterminate

    /**
     * The login screen's sendOtp request: sent again on resend, and with the code to verify it.
     */
    private var map = HashMap<String, String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(activity)
        @Suppress("UNCHECKED_CAST")
        (arguments?.getSerializable("map") as? HashMap<String, String>)?.let { map = it }
        tvPhoneNumber.text = arguments?.getString("phone_number")
        setListeners()
    }

    /**
     * Set Listeners
     */
    private fun setListeners() {
        fabNext.setOnClickListener {
            val otp = etOtp.text.toString().trim()
            if (otp.isEmpty()) {
                fabNext.showSnack(getString(R.string.otp_empty_validation_message))
                return@setOnClickListener
            }
            val verifyMap = HashMap(map)
            verifyMap["otp"] = otp
            if (CheckNetworkConnection.isOnline(activity)) presenter.verifyOtpApiCall(verifyMap)
            else CheckNetworkConnection.showNetworkError(fabNext)
        }
        tvResend.setOnClickListener {
            if (CheckNetworkConnection.isOnline(activity)) presenter.resendOtpApiCall(map)
            else CheckNetworkConnection.showNetworkError(fabNext)
        }
        ivBack.setOnClickListener {
            fragmentManager?.popBackStack()
        }
    }

    /**
     * A user with no name yet goes on to the details step; a known one is signed in and goes Home.
     */
    override fun onVerifySuccess(response: LoginModel?) {
        val appDetail = response?.appDetail
        ACCESS_TOKEN = appDetail?.access_token ?: ACCESS_TOKEN
        // The service categories priced by the booking screens
        response?.services?.let { SharedPrefs.with(activity).save(SERVICES, it) }
        if (appDetail?.user?.name.isNullOrBlank()) {
            val fragment = CustomerDetailFragment()
            val bundle = Bundle()
            bundle.putString("phone_number", arguments?.getString("phone_number"))
            fragment.arguments = bundle
            // The details step's back pops this "backstack" entry, returning here.
            fragmentManager?.beginTransaction()
                ?.add(R.id.container, fragment, CustomerDetailFragment::class.java.simpleName)
                ?.addToBackStack("backstack")
                ?.commit()
        } else {
            SharedPrefs.with(activity).save(ACCESS_TOKEN_KEY, ACCESS_TOKEN)
            SharedPrefs.with(activity).save(PROFILE, appDetail)
            // Clears the sign-up screens, so Back from Home does not return here.
            activity?.finishAffinity()
            startActivity(Intent(activity, HomeActivity::class.java))
        }
    }

    /**
     * The new code comes with a new session token, kept as the login screen keeps it.
     */
    override fun onResendSuccess(response: SendOtp?) {
        SharedPrefs.with(activity).save(ACCESS_TOKEN_KEY, response?.access_token)
        ACCESS_TOKEN = response?.access_token ?: ""
        etOtp.setText("")
        fabNext.showSnack(getString(R.string.otp_sent_message))
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate.show(isLoading)
    }

    override fun apiFailure() {
        fabNext.showSnack(getString(R.string.sww_error))
    }

    override fun handleApiError(code: Int?, error: String?) {
        fabNext.showSnack(error ?: getString(R.string.sww_error))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }
}
