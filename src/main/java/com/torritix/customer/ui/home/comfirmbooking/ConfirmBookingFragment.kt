/*
 * Shows the booking confirmation screen for the service request held by HomeActivity. From it the
 * user picks a payment method, applies or removes a promo coupon, and submits the booking.
 * onViewCreated clears promo fields on the request model, fills labels for the request's category
 * and wires the click handlers. Payment and promo choices return through onActivityResult from
 * PaymentsActivity and PromoCodesActivity, and are written into both the fragment's fields and the
 * request model. Booking goes through ConfirmBookingPresenter, and the fragment serves as its view
 * through showLoader, onApiSuccess, apiFailure and handleApiError; on success it swaps itself for
 * ProcessingRequestFragment.
 */
package com.torritix.customer.ui.home.comfirmbooking

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.torritix.customer.R
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.home.processingrequest.ProcessingRequestFragment
import com.torritix.customer.ui.home.promocodes.PromoCodesActivity
import com.torritix.customer.ui.menu.payments.PaymentsActivity
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.utils.COUPEN_TYPE
import com.torritix.customer.utils.CustomDialogClass
import com.torritix.customer.webservices.models.ServiceRequestModel
import com.torritix.customer.webservices.models.order.Order
import com.torritix.customer.webservices.models.promocodes.CouponsItem
import com.torritix.utilities.CategoryId
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.Constants
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.PaymentType
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.StatusCode
import com.torritix.utilities.getCurrentDateStringUtc
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.torritix.utilities.constants.CARD_ID
import com.torritix.utilities.constants.CATEGORY_BRAND_ID
import com.torritix.utilities.constants.CATEGORY_ID
import com.torritix.utilities.constants.CATEGORY_PRODUCT_ID
import com.torritix.utilities.constants.ORDER
import com.torritix.utilities.constants.PAYMENT_TYPE
import com.torritix.utilities.constants.REQUEST_DISTANCE
import com.torritix.utilities.constants.TOKEN_ID
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_confirm_booking.*

import java.util.Locale

class ConfirmBookingFragment : Fragment(), ConfirmBookingContract.View, View.OnClickListener {

    /**
     * Created with the fragment, attached in onViewCreated and detached in onDestroyView, so the
     * presenter only holds this view while the layout exists.
     */
    private val presenter = ConfirmBookingPresenter()
    private var dialogIndeterminate: DialogIndeterminate? = null
    /**
     * Assigned from HomeActivity in onViewCreated; before that it is null and every safe call on
     * it in this class is skipped.
     */
    private var serviceRequest: ServiceRequestModel? = null
    /**
     * Request code used to start PaymentsActivity and to match its result in onActivityResult.
     */
    private val RQ_PAYMENT_TYPE = 400
    /**
     * Payment type string written into the request at booking time; reset to CASH in onViewCreated
     * and replaced by the PaymentsActivity result.
     */
    private var selectedPaymentMethod = PaymentType.CASH
    /**
     * Must be non-empty when the payment type is CARD, otherwise bookingApiCall shows an error and
     * sends nothing.
     */
    private var cardId = ""
    /**
     * Sent as organisation_coupon_user_id only for E_TOKEN payments; becomes 0 when the payment
     * result carries no TOKEN_ID extra.
     */
    private  var tokenId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // android.transition.Explode only exists from Lollipop on, so older devices get no
        // transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enterTransition = Explode()
            exitTransition = Explode()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_confirm_booking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // HomeActivity.
        serviceRequest = (activity as HomeActivity).serviceRequestModel
        // Clears coupon state on the request so a coupon from an earlier visit does not carry over
        // into this screen's totals.
        serviceRequest?.promoApplied = false
        serviceRequest?.coupenId = ""
        serviceRequest?.afterPromoFinalCharge = 0.0
        dialogIndeterminate = DialogIndeterminate(activity)
        setData()
        setListeners()
        // Each new view starts on cash with no card or token, whatever setData read from the
        // request or preferences.
        selectedPaymentMethod = PaymentType.CASH
        tokenId=0
        cardId = ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    /**
     * Fills the summary labels for the request's category and then shows the chosen payment
     * method. The when is an expression: each branch sets the quantity, total label and button
     * text, and its last value becomes the product name. For GAS with productName "Cylinder" and
     * quantity 2, the quantity reads "Cylinder × 2" and the name is the gas string.
     */
    private fun setData() {
        val serviceRequest = (activity as HomeActivity).serviceRequestModel
        // The model's payment type is forced to CASH before the selection below reads it.
        serviceRequest.payment_type = PaymentType.CASH
        tvProductName.text = when (serviceRequest.category_id) {
            CategoryId.GAS -> {
                tvQuantity.text =
                        String.format(
                                Locale.US,
                                "%s × %s",
                                serviceRequest.productName,
                                serviceRequest.product_quantity
                        )
                tvBook.text = getString(R.string.book_now)
                tvTotalLabel.text = getString(R.string.total)
                getString(R.string.gas)
            }
            CategoryId.MINERAL_WATER -> {
                tvQuantity.text =
                        String.format(
                                Locale.US,
                                "%s × %s",
                                serviceRequest.productName,
                                serviceRequest.product_quantity
                        )
                tvTotalLabel.text = getString(R.string.total)
                tvBook.text = getString(R.string.order_now)
                serviceRequest.brandName
            }
            // Freight labels the amount as a base price instead of a total.
            CategoryId.FREIGHT -> {
                tvQuantity.text = "Pickup & Delivery"
                tvTotalLabel.text = getString(R.string.base_price)
                tvBook.text = getString(R.string.book_now)
                serviceRequest.brandName
            }
            CategoryId.FREIGHT_2 -> {
                tvQuantity.text = getString(R.string.taxi_booking)
                tvTotalLabel.text = getString(R.string.total)
                tvBook.text = getString(R.string.book_now)
                serviceRequest.brandName
            }
            else -> {
                tvTotalLabel.text = getString(R.string.total)
                tvBook.text = getString(R.string.book_now)
                getString(R.string.default_category_name)
            }
        }

        // Getting payment method information
        selectedPaymentMethod = if (serviceRequest.payment_type?.isEmpty() == true) {
            SharedPrefs.with(activity).getString(PAYMENT_TYPE, PaymentType.CASH)
        } else {
            serviceRequest.payment_type ?: PaymentType.CASH
        }
        // Overwrites the button text chosen per category above. A scheduled request puts the
        // schedule label and order_timings_text on two lines.
        if(serviceRequest.future == ServiceRequestModel.BOOK_NOW) {
            tvBook.setText(R.string.book)
        } else {
            tvBook.text = getString(R.string.schedule) + "\n" +
                    serviceRequest.order_timings_text
        }
        showSelectedPaymentMethod()
    }

    private fun setListeners() {
        // Turns the next arrow around for Arabic, a right-to-left language.
        if (LocaleManager.getLanguage(activity) == "ar") {
            fabNext.rotation = 180.0f
        }
        tvBook.setOnClickListener(this)
        tvPaymentMethod.setOnClickListener(this)
        tvPromo.setOnClickListener(this)
        btnApprove.setOnClickListener(this)
        fabNext.setOnClickListener(this)
        tvApplyPromoCode.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBook -> {
                bookingApiCall()
            }

            R.id.tvPaymentMethod -> {
                selectPaymentMethod()
            }

            R.id.tvPromo -> {
                Toast.makeText(activity, R.string.coming_soon, Toast.LENGTH_SHORT).show()
            }

            R.id.btnApprove -> {
                validatePromoCode()
            }

            R.id.fabNext -> {
               // Returns to the previous screen on the back stack.
               fragmentManager?.popBackStackImmediate()
            }
            R.id.tvApplyPromoCode -> {
                // The same button toggles the coupon. Removing it restores the plain price range:
                // a final_charge of 10.0 shows "9.80 - 10.20" and the currency. It also clears the
                // request's promo fields so no coupon goes with the booking.
                if (isPromoApplied) {
                    isPromoApplied = false
                    tvPromoCode.text = getString(R.string.promo_code)
                    tvminfare.visibility=View.GONE
                    tvPromoCode.setTextColor(ContextCompat.getColor(context as Activity, R.color.black))
                    tvApplyPromoCode.text = getString(R.string.applyPromoCode)
                    tvApplyPromoCode.setTextColor(ContextCompat.getColor(context as Activity, R.color.colorPrimary))
                    tv_code.visibility=View.GONE
                    serviceRequest?.afterPromoFinalCharge=0.0
                    tvTotal.text = String.format(
                            Locale.US,
                            "%.2f %s %.2f %s",
                            serviceRequest?.final_charge?.minus(.2), "-",
                            serviceRequest?.final_charge?.plus(.2), getString(R.string.currency)
                    )
                    serviceRequest?.promoApplied = false
                    serviceRequest?.coupenId = ""
                } else {
                    // The charge goes as a string extra; the chosen coupon comes back in
                    // onActivityResult under PROMOCODE_REQUEST_CODE.
                    val intent = Intent(context, PromoCodesActivity::class.java)
                    intent.putExtra("finalCharge", serviceRequest?.final_charge.toString())
                    startActivityForResult(intent, Constants.PROMOCODE_REQUEST_CODE)
                }
            }
            else -> {
            }
        }
    }

    private fun validatePromoCode() {
    }

    /**
     * Checks the network, limits booking to five categories and fills the request before handing
     * it to the presenter. It stamps the current UTC time for book-now orders, sets the payment
     * type, card id, fixed distance and token, then calls the presenter.
     */
    private fun bookingApiCall() {
        if (CheckNetworkConnection.isOnline(activity)) {
            val serviceRequest = (activity as HomeActivity).serviceRequestModel
            // only these categories can be booked from here
            if (serviceRequest.category_id == CategoryId.GAS ||
                    serviceRequest.category_id == CategoryId.FREIGHT ||
                    serviceRequest.category_id == CategoryId.WATER_TANKER ||
                    serviceRequest.category_id == CategoryId.MINERAL_WATER ||
                    serviceRequest.category_id == CategoryId.FREIGHT_2) {
                if (serviceRequest.future == ServiceRequestModel.BOOK_NOW) {
                    serviceRequest.order_timings = getCurrentDateStringUtc()
                }
                serviceRequest.payment_type = selectedPaymentMethod
                // A card payment without a selected card stops here, so the presenter is never
                // called.
                if (selectedPaymentMethod == PaymentType.CARD) {
                    if (cardId.isEmpty()) {
                        showSnack(rootView, getString(R.string.error_in_card_selection))
                        return
                    } else {
                        serviceRequest.card_id = cardId
                    }
                }
                serviceRequest.distance = REQUEST_DISTANCE
                // The token id is cleared for non-token payments so a token picked earlier is not
                // sent with a cash or card booking.
                if(selectedPaymentMethod==PaymentType.E_TOKEN){
                    serviceRequest.organisation_coupon_user_id=tokenId

                }else{
                    serviceRequest.organisation_coupon_user_id=null
                }
                presenter.requestServiceApiCall(serviceRequest)

            } else {
                // Other categories get a full-width dialog with a transparent window background
                // instead of a request.
                val customDialog = CustomDialogClass(activity, R.style.Custom_Dialog)
                val window = customDialog.window
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                )
                customDialog.show()
            }
        } else {
            CheckNetworkConnection.showNetworkError(rootView)
        }
    }

    /**
     * Gives PaymentsActivity the category, brand, product and current payment type. The result
     * returns under RQ_PAYMENT_TYPE.
     */
    private fun selectPaymentMethod() {
        val intent = Intent(activity, PaymentsActivity::class.java)
        intent.putExtra(CATEGORY_ID, serviceRequest?.category_id)
        intent.putExtra(CATEGORY_BRAND_ID, serviceRequest?.category_brand_id)
        intent.putExtra(CATEGORY_PRODUCT_ID, serviceRequest?.category_brand_product_id)
        intent.putExtra(PAYMENT_TYPE, selectedPaymentMethod)
        startActivityForResult(intent, RQ_PAYMENT_TYPE)
    }

    /**
     * Passes the returned order to ProcessingRequestFragment as Gson JSON under ORDER, replacing
     * this fragment in R.id.container and keeping it on the back stack. commitAllowingStateLoss
     * lets the commit run even after the activity saved its state, at the cost of that transaction
     * possibly not being restored.
     */
    override fun onApiSuccess(response: Order?) {
        val fragment = ProcessingRequestFragment()
        val bundle = Bundle()
        bundle.putString(ORDER, Gson().toJson(response))
        fragment.arguments = bundle
        fragmentManager?.beginTransaction()?.replace(R.id.container, fragment)?.addToBackStack("backstack")?.commitAllowingStateLoss()
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        showSWWerror(rootView)
    }

    /**
     * An UNAUTHORIZED code logs the user out; any other code shows the error text in a snackbar.
     */
    override fun handleApiError(code: Int?, error: String?) {
        if (code == StatusCode.UNAUTHORIZED) {
            AppUtils.logout(activity as Activity)
        } else
            showSnack(rootView, error.toString())

    }
    /**
     * Discounted charge from the last coupon result, before the minimum fare is applied.
     */
    private var afterPromoAmount=0.0
    /**
     * Decides whether tvApplyPromoCode applies a coupon or removes the current one.
     */
    private var isPromoApplied =false
    private var promoData:CouponsItem?=null
    /**
     * Handles results from both the promo picker and the payment picker; each block checks its own
     * request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Constants.PROMOCODE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
             promoData = data.getSerializableExtra(Constants.PROMO_DATA) as CouponsItem?
            tvPromoCode.text=String.format(Locale.US, "%s", getString(R.string.applied))
            tv_code.visibility=View.VISIBLE
            tv_code.text=promoData?.coupon?.code
            tvPromoCode.setTextColor(ContextCompat.getColor(context as Activity, R.color.thin_light_purple))
            tvApplyPromoCode.text=getString(R.string.remove)
            tvApplyPromoCode.setTextColor(ContextCompat.getColor(context as Activity,R.color.pink_gradient_2))

            // A VALUE coupon subtracts a flat amount: final_charge 50 with amount_value 10 gives
            // 40.
            if (promoData?.coupon_type==COUPEN_TYPE.VALUE){
                afterPromoAmount=serviceRequest?.final_charge?.minus(promoData?.coupon?.amount_value?.toDouble()?:0.0) ?: 0.0
            }else if(promoData?.coupon_type==COUPEN_TYPE.PERCENTAGE){
                val discount = serviceRequest?.final_charge?.times(promoData?.coupon?.amount_value?.toDouble()?:0.0)?.div(100)
                if((discount ?: 0.0)>( promoData?.coupon?.maximum_discount?.toDouble()?:0.0 )){
                    afterPromoAmount=serviceRequest?.final_charge?.minus( promoData?.coupon?.maximum_discount?.toDouble()?:0.0 ) ?: 0.0
                }else{
                    afterPromoAmount=serviceRequest?.final_charge?.minus(discount ?: 0.0) ?: 0.0
                }
            }

            // The discounted price is used only when it is strictly above min_fare; otherwise the
            // minimum fare is charged. For final_charge 50, min_fare 45 and a discounted 40, the
            // total shows 44.80 - 45.20 and the note offers a 5.00 discount.
            if(afterPromoAmount>( serviceRequest?.min_fare?:0.0 )){
                tvminfare.visibility=View.GONE
                tvTotal.text=String.format(
                        Locale.US,
                        "%.2f %s %.2f %s",
                        afterPromoAmount-.2, "-",
                        afterPromoAmount+.2, getString(R.string.currency)
                )
                serviceRequest?.afterPromoFinalCharge=afterPromoAmount
            }else{
                tvminfare.visibility=View.VISIBLE
                tvTotal.text=String.format(
                        Locale.US,
                        "%.2f %s %.2f %s",
                        serviceRequest?.min_fare?.minus(.2), "-",
                        serviceRequest?.min_fare?.plus(.2), getString(R.string.currency)
                )
                tvminfare.text =
                        getString(R.string.min_fare) + " " + (serviceRequest?.min_fare) +
                                " " + getString(R.string.currency) +" "+getString(R.string.qualify_for)+
                                " "+String.format(Locale.US, "%.2f", serviceRequest?.final_charge?.minus( serviceRequest?.min_fare?:0.0 ))+" "+getString(R.string.currency)+
                                " "+getString(R.string.discount)
                // The charge sent with the promo becomes the minimum fare rather than the lower
                // discounted amount.
                serviceRequest?.afterPromoFinalCharge=serviceRequest?.min_fare
            }
            serviceRequest?.promoApplied = true
            // coupenId holds the coupon's code string.
            serviceRequest?.coupenId=promoData?.coupon?.code
            isPromoApplied =true
        }

        if (requestCode == RQ_PAYMENT_TYPE && resultCode == Activity.RESULT_OK && data != null) {
            selectedPaymentMethod = data.getStringExtra(PAYMENT_TYPE) ?: ""
            cardId = data.getStringExtra(CARD_ID) ?: ""
            // Defaults to 0 when the result has no token extra.
            tokenId = data.getIntExtra(TOKEN_ID, 0)
            showSelectedPaymentMethod()
        } else if (requestCode == RQ_PAYMENT_TYPE && resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the payment picker falls back to cash and opens the picker again right
            // away.
            selectedPaymentMethod = PaymentType.CASH
            selectPaymentMethod()
        }
    }

    /**
     * Updates the label and price range only for CASH and CARD; any other type, such as E_TOKEN,
     * leaves both as they were. The range is always final_charge plus or minus 0.2, so it replaces
     * any discounted total shown earlier.
     */
    private fun showSelectedPaymentMethod() {
        if (selectedPaymentMethod == PaymentType.CASH) {
            tvPaymentMethod.text = getString(R.string.cash)
            tvTotal.text = String.format(
                    Locale.US,
                    "%.2f %s %.2f %s",
                    serviceRequest?.final_charge?.minus(.2), "-",
                    serviceRequest?.final_charge?.plus(.2), getString(R.string.currency)
            )
        } else if (selectedPaymentMethod == PaymentType.CARD) {
            tvPaymentMethod.text = getString(R.string.card)
            tvTotal.text = String.format(
                    Locale.US,
                    "%.2f %s %.2f %s",
                    serviceRequest?.final_charge?.minus(.2), "-",
                    serviceRequest?.final_charge?.plus(.2), getString(R.string.currency)
            )
        }
    }
}
