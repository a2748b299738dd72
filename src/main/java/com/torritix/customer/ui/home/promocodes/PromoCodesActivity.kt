/*
 * Shows promo codes fetched through the presenter and lets the user apply one, either by typing it
 * or by tapping a listed coupon that fills the field. Opening with a "from_home" extra gives a
 * browse-only mode: the entry card is hidden, taps do nothing, and the adapter hides its apply
 * labels. A successful check returns the coupon to the caller as a PROMO_DATA extra with
 * RESULT_OK, while the cross returns RESULT_CANCELED. The isPromoApplied flag gates the loading
 * dialog, so only the code check shows it.
 */
package com.torritix.customer.ui.home.promocodes

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.torritix.customer.R
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.promocodes.CodeApplyPOJO
import com.torritix.customer.webservices.models.promocodes.CouponsItem
import com.torritix.customer.webservices.models.promocodes.PromoCodeResponse
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.Constants
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.StatusCode
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import kotlinx.android.synthetic.main.activity_promocodes.*
import java.util.Locale

class PromoCodesActivity : AppCompatActivity(),
    PromoCodeContract.View,
                           PromoCodeInterface {
    private var presenter: PromoCodesPresenter = PromoCodesPresenter()

    private var promoList: ArrayList<CouponsItem> = ArrayList<CouponsItem>()

    /**
     * Either "" or "home"; it is handed to the adapter to pick the row layout mode.
     */
    private var type: String = ""

    private var dialog: DialogIndeterminate? = null

    /**
     * Nothing shown resets this once it is set, so loader calls after the first apply also show
     * the dialog.
     */
    private var isPromoApplied: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promocodes)
        // Attached before hitPromoCodeApi so the presenter's callbacks reach this view.
        presenter.attachView(this)

        dialog = DialogIndeterminate(this)
        if (intent.hasExtra("from_home")) {
            cvPromo.visibility = View.GONE
            tv_p_codes.text = getString(R.string.availablePromos)
            type = "home"
        }

        hitPromoCodeApi()
        setListener()
    }

    private fun hitPromoCodeApi() {
        // When offline, only an error is shown and no list request is made.
        if (CheckNetworkConnection.isOnline(this))
            presenter.requestPromoCodesApiCall()
        else CheckNetworkConnection.showNetworkError(rvPromos)
    }

    private fun setListener() {
        ivCross.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        etPromoCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?,
                                           start: Int,
                                           count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?,
                                       start: Int,
                                       before: Int,
                                       count: Int) {
                // Apply is enabled only for non-blank trimmed text, so whitespace alone cannot be
                // submitted; until the first edit, its state comes from the layout.
                if (etPromoCode.text.toString().trim().isNotEmpty()) {
                    tvApply.isEnabled = true
                    tvApply.setTextColor(ContextCompat.getColor(this@PromoCodesActivity, R.color.thin_light_purple))
                } else {
                    tvApply.isEnabled = false
                    tvApply.setTextColor(ContextCompat.getColor(this@PromoCodesActivity, R.color.edit_text_tint))
                }
            }
        })

        tvApply.setOnClickListener {
            if (CheckNetworkConnection.isOnline(this@PromoCodesActivity)) {
                // Set before the call so the loader callbacks for this request show the dialog.
                isPromoApplied = true
                presenter.checkPromoCodeApiCall(etPromoCode.text.toString().trim())
            } else {
                CheckNetworkConnection.showNetworkError(rootView)
            }
        }
    }

    override fun onApiSuccess(data: PromoCodeResponse) {
        // Clearing first keeps repeated successes from duplicating rows.
        promoList.clear()
        // Switches the flipper to its second child.
        viewFlipperPromos.displayedChild = 1


        promoList.addAll(data.coupons)

        // General coupons are appended after the user's coupons, each wrapped with its coupon_id,
        // 0, and its coupon_type in both the third and fourth positions.
        if (data.generalCoupons.size > 0) {
            for (i in 0 until data.generalCoupons.size) {
                promoList.add(CouponsItem(data.generalCoupons[i].coupon_id,
                                          0,
                                          data.generalCoupons[i].coupon_type,
                                          data.generalCoupons[i].coupon_type,
                                          data.generalCoupons[i]))
            }
        }

        // A new adapter is built on every success, bound to the same promoList instance.
        rvPromos.adapter = PromoCodeAdapter(promoList, this, type)
    }

    override fun onApiCheckPromoSuccess(data: CodeApplyPOJO) {
        // Any success value other than 1 shows the invalid toast and leaves the screen open for
        // another try.
        if (data.success == 1) {
            val promoData =
                CouponsItem(data.result.coupon.coupon_id,
                            0,
                            data.result.coupon.coupon_type,
                            data.result.coupon.amount_value,
                            data.result.coupon)
            Toast.makeText(this, getString(R.string.promoCodeApplied), Toast.LENGTH_SHORT).show()
            // putExtra here needs CouponsItem to be Parcelable or Serializable; the caller reads
            // it under Constants.PROMO_DATA.
            setResult(RESULT_OK, Intent().putExtra(Constants.PROMO_DATA, promoData))
            finish()
        } else {
            Toast.makeText(this, getString(R.string.invalidPromoCode), Toast.LENGTH_SHORT).show()
        }
    }

    override fun showLoader(isLoading: Boolean) {
        // Before the first apply, loader calls are ignored, so the initial list load shows no
        // dialog.
        if (isPromoApplied) dialog?.show(isLoading)
    }

    override fun apiFailure() {
        showSWWerror(rootView)
    }

    override fun handleApiError(code: Int?, error: String?) {
        // An unauthorized response logs the user out; any other error is shown in a snackbar, and
        // a null message shows as the text "null".
        if (code == StatusCode.UNAUTHORIZED) {
            AppUtils.logout(this)
        } else showSnack(rootView, error.toString())
    }

    override fun selectedPromoCode(data: CouponsItem) {
        // In browse mode taps are deliberately ignored.
        if (intent.hasExtra("from_home")) {

        } else {
            // Outside browse mode, finalCharge must be a numeric string. With finalCharge "150"
            // and minimum_value 200 the snackbar appears; with "250" the code fills the field,
            // which triggers onTextChanged and enables apply.
            if (intent.getStringExtra("finalCharge")!!.toDouble() < data.coupon.minimum_value.toDouble()) {
                showSnack(rootView, getString(R.string.promo_eligble))
            } else {
                etPromoCode.setText(data.coupon.code)
            }
        }

    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the saved locale so resources resolve in the app's chosen
        // language.
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Applies the same saved language to the override configuration so it does not replace the
        // locale set in attachBaseContext.
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
