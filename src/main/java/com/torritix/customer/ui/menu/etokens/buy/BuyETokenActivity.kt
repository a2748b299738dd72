/*
 * Shows e-tokens for one brand and lets the user buy one, using brand, organisation and address
 * details taken from the launching intent. onCreate attaches the activity to the presenter and
 * builds the quantity picker, then requests the e-token list when the device is online. The
 * presenter reports back through the View callbacks: the list fills eTokensList, and a finished
 * purchase returns RESULT_OK and closes the screen. showConfirmationDialog shows the total for a
 * chosen e-token, and its cash button sends the purchase with the selected quantity and bottle
 * answer.
 */
package com.torritix.customer.ui.menu.etokens.buy

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.torritix.customer.R
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.etoken.ETokensModel
import com.torritix.customer.webservices.models.etoken.Etoken
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.Constants
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.PaymentType
import com.torritix.utilities.StatusCode
import com.torritix.utilities.Utils
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.torritix.utilities.constants.BRAND_NAME
import com.torritix.utilities.constants.CATEGORY_BRAND_ID
import com.torritix.utilities.constants.CATEGORY_IMAGE
import com.torritix.utilities.constants.DAYS_TO_DELIVER
import com.torritix.utilities.constants.ORGANISATION_ID
import kotlinx.android.synthetic.main.activity_buy_etoken.*
import kotlinx.android.synthetic.main.dialog_etoken_confirm_booking.*
import java.util.Locale

class BuyETokenActivity : AppCompatActivity(), BuyEtokenContract.View {
    val presenter: BuyETokenPresenter = BuyETokenPresenter()
    private var dialogIndeterminate: DialogIndeterminate? = null
    private val eTokensList = ArrayList<Etoken>()
    private var eTokensModel: ETokensModel? = null
    private var quantityAdapter: ArrayAdapter<String>? = null
    /**
     * 1 matches the spinner's first entry, which is selected by default. 0 means "other" was
     * picked, and the quantity is then read from etQuantity.
     */
    private var selectedQuantity: Int? = 1

    companion object {
        var RQ_BUY_ETOKEN = 700
    }

    /**
     * setContentView must run before setData, which reaches the views through synthetic
     * properties. attachView must also come first, because setData may already call the presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_etoken)
        presenter.attachView(this)
        setData()
    }

    private fun setData() {
        dialogIndeterminate = DialogIndeterminate(this)
        // Builds the entries "1" to "10" plus the "other" string, 11 in all, so index 10 is the
        // "other" position that onItemSelected checks for.
        val list = (1..10).map { "${it}" }.toMutableList().apply { add(getString(R.string.other)) }
        quantityAdapter = ArrayAdapter<String>(this, R.layout.layout_spinner_capacity, list)
        quantityAdapter!!.setDropDownViewResource(R.layout.item_capacity)
        spinnerQuantity.adapter = quantityAdapter
        spinnerQuantity.visibility = View.VISIBLE
        etQuantity.visibility = View.GONE
        rvCompanies.layoutManager = LinearLayoutManager(this)
        rvCompanies.adapter = BuyETokensAdapter(eTokensList)
        // A missing extra gives null here, which leaves the TextView empty.
        tvDeliveryDays.text = intent.getStringExtra(DAYS_TO_DELIVER)
        tvBrandName.text = intent.getStringExtra(BRAND_NAME)
        val options = RequestOptions().transforms(RoundedCorners(Utils.dpToPx(this, 6)))
        Glide.with(this).load(intent.getStringExtra(CATEGORY_IMAGE)).apply(options).into(ivBrand)
        if (CheckNetworkConnection.isOnline(this)) getETokenListApi()
        else CheckNetworkConnection.showNetworkError(rootView)
        setListeners()
    }

    private fun setListeners() {
        tvBack.setOnClickListener { onBackPressed() }
        spinnerQuantity.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The last entry ("other") switches to free quantity input
                val listSize: Int = spinnerQuantity?.adapter?.count?.minus(1) ?: 0
                if (position < listSize) {
                    selectedQuantity = parent?.getItemAtPosition(position)?.toString()?.let { Integer.parseInt(it) }
                } else {
                    // The spinner is hidden here and etQuantity shown in its place. The cleared
                    // text ensures the empty-field check in showConfirmationDialog applies until
                    // the user types a number.
                    selectedQuantity = 0
                    etQuantity.setText("")
                    etQuantity.visibility = View.VISIBLE
                    spinnerQuantity.visibility = View.GONE
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                //Do nothing
            }
        }
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Missing ids default to 0. skip 0 with take 1000 asks for up to 1000 e-tokens in a single
     * request.
     */
    private fun getETokenListApi() {
        presenter.getETokensApiCall(
            hashMapOf<String, String>(
                "organisation_id" to "${intent?.getIntExtra(ORGANISATION_ID, 0)}",
                "category_brand_id" to "${intent?.getIntExtra(CATEGORY_BRAND_ID, 0)}",
                "skip" to "0",
                "take" to "1000"
            )
        )
    }

    override fun onETokenApiSuccess(eTokensModel: ETokensModel?) {
        this.eTokensModel = eTokensModel
        // The list is cleared and refilled in place because BuyETokensAdapter keeps this same list
        // instance. A null etokens field leaves the list empty.
        eTokensList.clear()
        if (eTokensModel?.etokens != null)
            eTokensList.addAll(eTokensModel.etokens!!)
        rvCompanies?.adapter?.notifyDataSetChanged()
    }

    override fun onETokenBuyApiSuccess() {
        Toast.makeText(this, R.string.etoken_purchased_success_msg, Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        rootView?.showSWWerror()
    }

    /**
     * UNAUTHORIZED logs the user out. Any other code shows the server message, or an empty snack
     * when the message is null.
     */
    override fun handleApiError(code: Int?, error: String?) {
        if (code == StatusCode.UNAUTHORIZED)
            AppUtils.logout(this)
        else
            rootView?.showSnack(error?:"")
    }

    fun showConfirmationDialog(eToken: Etoken?) {
        // Stops only when "other" is active and nothing is typed. A spinner choice, or any typed
        // text, gets past this check.
        if((selectedQuantity!=null && selectedQuantity==0) && etQuantity!=null && etQuantity.text!=null
                && etQuantity.text!!.isEmpty()){
            rootView?.showSnack(R.string.please_enter_quantity)
            return
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.dialog_etoken_confirm_booking)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Recomputes the total when the bottle answer changes. Example: price 100 and
        // buraq_percentage 5 give a charge of 100*5/100 = 5. rbYes then shows "105.00", and rbNo
        // with bottle_charge "10" shows 100+5+10 = "115.00".
        dialog.radioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbNo -> {
                    val buraqCharge: Float? = eToken?.price?.times(eTokensModel?.org?.buraq_percentage?:0)?.div(100)
                    dialog.tvTotal.text = "${getFormattedDecimal((
                            (eToken?.price?.plus((buraqCharge ?: 0f))?.plus((eTokensModel?.org?.bottle_charge ?: "0").toFloat()))))} ${getString(R.string.currency)}"
                }
                R.id.rbYes -> {
                    val buraqCharge: Float? = eToken?.price?.times(eTokensModel?.org?.buraq_percentage?:0)?.div(100)
                    dialog.tvTotal.text = "${getFormattedDecimal(eToken?.price?.plus((buraqCharge ?: 0f)))} ${getString(R.string.currency)}"
                }
            }
        }

        dialog.tvCash?.setOnClickListener {
            // bottle_returned_value is "0" only when "No" is checked. With neither button checked
            // it sends "1", the "Yes" case, as the total shown without bottle_charge.
            buyETokenApi(eToken, PaymentType.CASH, if (dialog.rbNo?.isChecked == true) "0" else "1")
            dialog.dismiss()
        }
        // The card button only shows a toast and starts no purchase.
        dialog.tvCard?.setOnClickListener {
            Toast.makeText(this, R.string.coming_soon, Toast.LENGTH_SHORT).show()
        }
        dialog.show()

        // These texts are set after show(). The starting total leaves out bottle_charge, the same
        // as the rbYes branch, until the radio listener replaces it.
        dialog.tvBrandAvailable?.text = getString(R.string.do_you_have)+" ${intent.getStringExtra(BRAND_NAME)}\n${getString(R.string.bottles_with_you)}"
        val buraqCharge: Float? = eToken?.price?.times(eTokensModel?.org?.buraq_percentage?:0)?.div(100)
        dialog.tvTotal.text = "${getFormattedDecimal(eToken?.price?.plus(buraqCharge ?: 0f))} ${getString(R.string.currency)}"
        dialog.tvBrand?.text = if(eToken!=null && eToken.categoryBrand!=null) eToken.categoryBrand?.name else null
        dialog.tvProduct?.text = "${if(eToken!=null && eToken.categoryBrandProduct!=null) eToken.categoryBrandProduct?.name else null}"+"/ ${getString(R.string.e_token)}"
        //Set window Height and Width
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun buyETokenApi(eToken: Etoken?, paymentType: String, haveBottles: String) {
        // The quantity comes from the spinner when selectedQuantity is non-zero. When it is 0 or
        // null, takeIf yields null and the typed text is sent instead. Example: choosing "3" sends
        // "3", while "other" with "25" typed sends "25".
        val params = hashMapOf<String, String>(
            "organisation_coupon_id" to "${eToken?.organisation_coupon_id}",
            "buraq_percentage" to "${eTokensModel?.org?.buraq_percentage?.takeIf { eTokensModel?.org != null } }",
            "bottle_returned_value" to haveBottles,
            "bottle_charge" to (eTokensModel?.org?.bottle_charge?:"0"),
            "quantity" to "${selectedQuantity.takeIf { it != 0 } ?: etQuantity.text}",
            "payment_type" to paymentType,
            "price" to eToken?.price.toString(),
            "eToken_quantity" to "${eToken?.quantity}",
            "address" to (intent?.getStringExtra(Constants.ADDRESS) ?: ""),
            "address_latitude" to intent?.getDoubleExtra(Constants.LATITUDE, 0.0).toString(),
            "address_longitude" to intent?.getDoubleExtra(Constants.LONGITUDE, 0.0).toString()
        )
        // The purchase is only sent while online. Otherwise the dialog has already been dismissed
        // and only the network error is shown.
        if (CheckNetworkConnection.isOnline(this)) presenter.buyEtokenApiCall(params)
        else CheckNetworkConnection.showNetworkError(rootView)
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale. Two decimals are
     * printed, so 105f becomes "105.00".
     */
    private fun getFormattedDecimal(num: Float?): String {
        return String.format(Locale.US, "%.2f", num)
    }
}
