/*
 * Shows a contact screen that sends a typed message to the server and offers shortcuts to reach
 * support by email or by WhatsApp or SMS. In onCreate it attaches itself to ContactUsPresenter and
 * requests the support settings. The presenter calls back with an email and phone, which are
 * stored in two fields that the mail and phone click handlers read later. Both requests report
 * loader state, success, failure and API errors through the same callbacks. The language from
 * LocaleManager is applied to the base context and to any override configuration.
 */
package com.torritix.customer.ui.menu.contactUs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.torritix.customer.R
import com.torritix.customer.utils.AppUtils
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.StatusCode
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import kotlinx.android.synthetic.main.activity_contact_us.*
import java.net.URLEncoder
import java.util.Locale

class ContactUsActivity : AppCompatActivity(), ContactUsContract.View {

    /**
     * Attached in onCreate and detached in onDestroy. Its callbacks reach this activity through
     * the view it holds.
     */
    private var presenter: ContactUsPresenter = ContactUsPresenter()
    private var dialogIndeterminate: DialogIndeterminate? = null
    /**
     * Holds "" until onApiSuccess(email, phone) stores the fetched address. A tap on the mail row
     * before then builds a mailto with no recipient.
     */
    var email_support :String ="" 
    /**
     * Holds "" until the settings arrive, and is read by the phone row's handler.
     */
    var number_support :String ="" 
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        presenter.attachView(this)

        // For Arabic only, the start-side drawables of both reach rows are set from code; other
        // languages keep the layout's drawables.
        if (LocaleManager.getLanguage(this) == "ar")
        {
            tvReachViaPhone.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.whats, 0, 0, 0)
            tvReachViaMail.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_mail_us_dark, 0, 0, 0)
        }
        // The loader is made before the first call, which shows it.
        dialogIndeterminate = DialogIndeterminate(this)
        // Shows the loader through showLoader(true). The result arrives later in
        // onApiSuccess(email, phone) or an error callback.
        presenter.getSettingData()

        tvBack.setOnClickListener { onBackPressed() }
        tvSubmit.setOnClickListener {
            // Trimming makes a whitespace-only message count as empty, which only shows a snackbar
            // and sends no request.
            val msg = etMsg.text.toString().trim()
            if (msg.isEmpty()) {
                tvSubmit?.run { showSnack(this, getString(R.string.please_enter_message)) }
            } else {

                presenter.sendMsg(msg)
            }
        }

        tvReachViaMail.setOnClickListener {
            // ACTION_SENDTO with a mailto URI restricts the handlers to mail apps. The address
            // travels as the scheme-specific part of the URI.
            val emailIntent = Intent(Intent.ACTION_SENDTO,
                Uri.fromParts(
                    "mailto", email_support, null
                )
            )
            try {
                // If starting the chooser throws ActivityNotFoundException, a toast is shown
                // instead.
                startActivity(Intent.createChooser(emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                    getString(R.string.send_mail_to_buraq)))
            } catch (ex: ActivityNotFoundException) {

                Toast.makeText(this, getString(R.string.no_email_app_installed), Toast.LENGTH_SHORT)
                    .show()
            }
        }

        tvReachViaPhone.setOnClickListener {


            val number: String = number_support
            var url: String? = ""
            val whatsAppIntent = Intent(Intent.ACTION_VIEW)

            // Try WhatsApp first, fall back to the SMS app
            try {

                url = "https://api.whatsapp.com/send?phone=$number&text=" + URLEncoder.encode("", "UTF-8")
                whatsAppIntent.setPackage("com.whatsapp")
                whatsAppIntent.data = Uri.parse(url)

                // resolveActivity returns null when nothing in the com.whatsapp package handles
                // this URL. In that case the SMS app is opened through the mms-sms type, with the
                // number as the address extra.
                if (whatsAppIntent.resolveActivity(packageManager) != null)
                {
                startActivity(whatsAppIntent)
                } else {
                    println("whatsapp not install")
                    val smsIntent = Intent(Intent.ACTION_VIEW)
                    smsIntent.type = "vnd.android-dir/mms-sms"
                    smsIntent.putExtra("address", number)

                    // add the message at the sms_body extra field
                    smsIntent.putExtra("sms_body", "");

                    startActivity(smsIntent)

                }

            } catch (e: java.lang.Exception) {

                // Any exception from the try block, such as the SMS intent failing to start, ends
                // up here. The code then retries with an smsto: URI. Only
                // ActivityNotFoundException from this second attempt is caught.
                val intent =
                    Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number"))
                intent.putExtra("sms_body", URLEncoder.encode("", "UTF-8"))
                try {
                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(this, getString(R.string.no_sms_app_installed), Toast.LENGTH_SHORT).show()
                }

                e.printStackTrace()
            }

        }

    }

    /**
     * Called after sendMsg succeeds. The toast is shown and then the screen closes.
     */
    override fun onApiSuccess() {

        Toast.makeText(this, R.string.we_will_reach_soon, Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * Called once the settings load. Missing values arrive as "", which overwrites both fields.
     */
    override fun onApiSuccess(email: String, phone: String) {
        number_support=phone
        email_support=email
    }

    /**
     * Both requests call this with true on start and false on every outcome. The ?. skips the call
     * while the dialog is still null.
     */
    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        tvSubmit?.run {
            showSWWerror(this)
        }
    }

    /**
     * Only UNAUTHORIZED logs the user out. Any other code, including null, shows the error text in
     * a snackbar, and a null error appears as the text "null".
     */
    override fun handleApiError(code: Int?, error: String?) {
        if (code != null && code == StatusCode.UNAUTHORIZED)
            AppUtils.logout(this)
        else
            tvSubmit?.run {
                showSnack(this, error.toString())
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun attachBaseContext(newBase: Context?) {
        // The !! throws if the framework passes a null context.
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // The language comes from LocaleManager. A null configuration is passed through unchanged.
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }

}
