/*
 * Shows the settings screen, where a user toggles push notifications, picks a language from radio
 * buttons or a spinner, and opens profile editing or web pages. A switch toggle sends an empty
 * language id with the new flag, and a language change sends the new id with the current flag,
 * both through SettingsPresenter. The confirmed choice is kept in selectedLanguagePosition and the
 * pending one in tempLanguagePosition. A language change is saved to SharedPrefs before the call;
 * on success the locale is applied and the app restarts from MainActivity, while on failure the
 * old id is written back and the spinner is rebuilt.
 */
package com.torritix.customer.ui.menu.settings

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import com.torritix.customer.MainActivity
import com.torritix.customer.R
import com.torritix.customer.ui.home.WebViewActivity
import com.torritix.customer.ui.menu.settings.editprofile.EditProfileActivity
import com.torritix.customer.utils.AppUtils
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.StatusCode
import com.torritix.utilities.constants.LANGUAGE_CHANGED
import com.torritix.utilities.constants.PREFS_LANGUAGE_ID
import com.torritix.utilities.constants.PROFILE
import com.torritix.utilities.constants.TITLE
import com.torritix.utilities.constants.URL_TO_LOAD
import com.torritix.utilities.getLanguage
import com.torritix.utilities.getLanguageId
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.torritix.utilities.webservices.models.AppDetail

import kotlinx.android.synthetic.main.activity_settings.*

import java.util.Locale

/**
 * All Settings.
 */
class SettingsActivity : AppCompatActivity(), View.OnClickListener, SettingsContract.View {
    /**
     * Display names from R.array.languages; index i stands for language id i + 1 throughout this
     * class.
     */
    private var languages: Array<String>? = null

    private var languagesAdapter: ArrayAdapter<String>? = null

    /**
     * Created in onCreate; shown while a settings call runs and dismissed when it ends.
     */
    private var dialogIndeterminate: DialogIndeterminate? = null

    // presenter
    private var presenter = SettingsPresenter()

    // var for the selected language position
    private var selectedLanguagePosition = 0

    /**
     * Language position chosen but not yet confirmed by the server; onSettingsApiSuccess promotes
     * it to selectedLanguagePosition only when it differs from the current locale.
     */
    private var tempLanguagePosition = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Attached before any listener is set, so presenter callbacks can reach this view from the
        // first call.
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(this@SettingsActivity)
        // set push switch from the profile
        val notificationFlag = SharedPrefs.with(this@SettingsActivity).getObject(PROFILE, AppDetail::class.java).notifications
        // Any stored value other than "1" leaves the switch off.
        switchPush.isChecked = notificationFlag == "1"
        // After the switch is set, so that opening the screen sends nothing.
        setListener()

        // set up the listener for language change
        radioLangselect.setOnCheckedChangeListener { _, checkedId ->
            // react to the checked radio button
            when (checkedId) {
                // The radio ids map to positions 4, 0 and 2, which updateLang turns into language
                // ids 5, 1 and 3.
                R.id.tvAR -> {
                    tvAR.isSelected = true
                    tvfr.isSelected = false
                    tvEn.isSelected = false
                    updateLang(4)

                }

                R.id.tvEn -> {
                    tvAR.isSelected = false
                    tvfr.isSelected = false
                    tvEn.isSelected = true
                    updateLang(0)
                }

                R.id.tvfr -> {
                    tvAR.isSelected = false
                    tvfr.isSelected = true
                    tvEn.isSelected = false
                    updateLang(2)
                }
            }
        }
        // Reads the current locale to set both positions, the spinner selection and the
        // highlighted radio.
        setLanguageAdapter()

        txtVersion.text = getAppVersion() ?: "1.0.0"
    }

    /**
     * Reads versionName of this app's own package, which can be null, so the caller supplies a
     * default.
     */
    private fun getAppVersion(): String? {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        return packageInfo.versionName
    }

    /**
     * Stores the position as pending and, only when its language id (position + 1) differs from
     * the current locale's language, saves that id and the LANGUAGE_CHANGED flag and sends it with
     * the switch state; choosing the active language sends nothing. Example: position 2 saves and
     * sends id 3.
     */
    private fun updateLang(selectedLangPos: Int) {
        this.tempLanguagePosition = selectedLangPos
        if (LocaleManager.getLanguage(this) != getLanguage(selectedLangPos + 1)) {
            SharedPrefs.get().save(PREFS_LANGUAGE_ID, selectedLangPos + 1)
            SharedPrefs.get().save(LANGUAGE_CHANGED, true)
            presenter.updateSettingsApiCall("${selectedLangPos + 1}", if (switchPush.isChecked) "1" else "0")

        }
    }

    private fun setListener() {
        tvBack.setOnClickListener {
            onBackPressed()
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        tvEditProfile.setOnClickListener(this)
        tvTermsConditions.setOnClickListener(this)
        tvPrivacy.setOnClickListener(this)
        tvAboutUs.setOnClickListener(this)
        // The empty language id changes only the notifications flag, so onSettingsApiSuccess
        // restarts the app only if tempLanguagePosition differs from the current locale.
        switchPush.setOnCheckedChangeListener { _, isChecked ->
            presenter.updateSettingsApiCall("", if (isChecked) "1" else "0")
        }
    }

    /**
     * Handles clicks on the settings options.
     */
    override fun onClick(v: View?) {
        // Each option id opens its own screen; WebViewActivity gets a title and an address through
        // TITLE and URL_TO_LOAD, and any other view id is ignored.
        if (v?.id == R.id.tvEditProfile) {
            startActivity(Intent(this, EditProfileActivity::class.java))
        } else if (v?.id == R.id.tvTermsConditions) {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra(TITLE, getString(R.string.terms_and_conditions_caps))
            intent.putExtra(URL_TO_LOAD, "https://admin.app.example/terms-conditions")
            startActivity(intent)
        } else if (v?.id == R.id.tvPrivacy) {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra(TITLE, getString(R.string.privacy))
            intent.putExtra(URL_TO_LOAD, "https://admin.app.example/privacy-policy")
            startActivity(intent)
        } else if (v?.id == R.id.tvAboutUs) {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra(TITLE, getString(R.string.about_us))
            intent.putExtra(URL_TO_LOAD, "https://admin.app.example/about-us")
            startActivity(intent)
        }
    }

    /**
     * Rebuilds the spinner and resets both positions to the current locale's id minus one, so id 3
     * gives position 2; apiFailure and handleApiError call it again to roll the screen back.
     */
    private fun setLanguageAdapter() {
        this.languages = this.resources.getStringArray(R.array.languages)
        languagesAdapter = ArrayAdapter(this, R.layout.layout_spinner_languages, languages!!)

        // Specify the layout to use when the list of choices appears
        languagesAdapter?.setDropDownViewResource(R.layout.item_languages)
        // Apply the adapter to the spinner
        spinnerLanguages.adapter = languagesAdapter
        selectedLanguagePosition = getLanguageId(LocaleManager.getLanguage(this)) - 1
        tempLanguagePosition = getLanguageId(LocaleManager.getLanguage(this)) - 1
        // If the listener fires for this initial position, it matches the current locale, so no
        // call is made.
        spinnerLanguages.setSelection(getLanguageId(LocaleManager.getLanguage(this)) - 1)
        spinnerLanguages.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Follows the same rule as updateLang, driven by the spinner position instead of a
            // radio button.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                tempLanguagePosition = position
                // save the new language and send it to the server
                if (LocaleManager.getLanguage(this@SettingsActivity) != getLanguage(position + 1)) {
                    SharedPrefs.get().save(PREFS_LANGUAGE_ID, position + 1)
                    SharedPrefs.get().save(LANGUAGE_CHANGED, true)
                    presenter.updateSettingsApiCall("${position + 1}", if (switchPush.isChecked) "1" else "0")

                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        // Highlights the radio matching the confirmed position; positions other than 0, 2 and 4
        // leave the highlights unchanged.
        if (selectedLanguagePosition == 0) {
            tvEn.isSelected = true
            tvfr.isSelected = false
            tvAR.isSelected = false
        } else if (selectedLanguagePosition == 4) {
            tvAR.isSelected = true
            tvEn.isSelected = false
            tvfr.isSelected = false
        } else if (selectedLanguagePosition == 2) {
            tvfr.isSelected = true
            tvEn.isSelected = false
            tvAR.isSelected = false
        }
    }

    /**
     * Applies the new language and restarts the app from MainActivity,
     * killing the current process when restartProcess is set.
     *
     * @return always true
     */
    private fun setNewLocale(language: String, restartProcess: Boolean): Boolean {
        LocaleManager.setNewLocale(this, language)
        val intent = Intent(this@SettingsActivity, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK drops the existing back stack, so every screen is rebuilt in
        // the new locale.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(MainActivity.EXTRA_HOLD, false)
        startActivity(intent)
        if (restartProcess) {
            // onSettingsApiSuccess passes true, so the process ends right after MainActivity is
            // requested.
            System.exit(0)
        }
        return true
    }

    /**
     * Runs for every successful call, whether it came from the switch or from a language change.
     */
    override fun onSettingsApiSuccess() {
        // The saved profile keeps the confirmed notifications flag.
        val profile = SharedPrefs.with(this).getObject(PROFILE, AppDetail::class.java)
        profile.notifications = if (switchPush.isChecked) "1" else "0"
        SharedPrefs.with(this).save(PROFILE, profile)
        // Compares the pending position's language id with the active locale; pending position 2
        // gives id 3, and only a mismatch commits it and restarts the app.
        if (LocaleManager.getLanguage(this) != getLanguage(tempLanguagePosition + 1)) {
            selectedLanguagePosition = tempLanguagePosition
            setNewLocale(getLanguage(selectedLanguagePosition + 1), true)
        }
    }

    /**
     * isLoading handles the behaviour of whether to show/dismiss
     */
    override fun showLoader(isLoading: Boolean) {
        // Both presenter paths call this with false before reporting a result.
        dialogIndeterminate?.show(isLoading)
    }

    /**
     * On a network failure the confirmed id (selectedLanguagePosition + 1) replaces the one saved
     * before the call, and the spinner and highlights are rebuilt from the locale.
     */
    override fun apiFailure() {
        rootView.showSWWerror()
        SharedPrefs.get().save(PREFS_LANGUAGE_ID, selectedLanguagePosition + 1)
        setLanguageAdapter()
    }

    /**
     * An unauthorized code logs out; every other code, null included, shows the message and rolls
     * the language back as apiFailure does, with a null message shown as an empty snack.
     */
    override fun handleApiError(code: Int?, error: String?) {
        when (code) {
            StatusCode.UNAUTHORIZED -> {
                AppUtils.logout(this)
            } else -> {
                rootView.showSnack(error ?: "")
                SharedPrefs.get().save(PREFS_LANGUAGE_ID, selectedLanguagePosition + 1)
                setLanguageAdapter()
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context in LocaleManager's locale before any view is inflated; newBase
        // must not be null.
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Puts the saved language on any non-null override before passing it on, so the override
        // keeps the app locale.
        if (overrideConfiguration != null) {
            overrideConfiguration.setLocale(Locale(LocaleManager.getLanguage(this)))
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
