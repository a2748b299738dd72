/*
 * Collects card details from the card-editing screen of the creditcarddesign library, turns them
 * into a token with the Conekta SDK, and sends the token to the backend through the presenter.
 * onCreate opens the editor at once, and onActivityResult stores the four returned strings and
 * mirrors them on cardForm. Tapping add validates the strings, requests a token, and in the token
 * callback calls presenter.addUserCard. onAddCardSuccess then returns RESULT_OK and closes the
 * screen. Among the presenter callbacks, onAddCardSuccess is the only one with a body; the rest
 * are empty.
 */
package com.torritix.customer.ui.menu.payments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.cooltechworks.creditcarddesign.CardEditActivity
import com.torritix.customer.R
import com.torritix.customer.webservices.models.CardModel
import com.torritix.customer.webservices.models.paymentdetails.PaymentDetail
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.StatusCode
import com.torritix.utilities.showSnack

import io.conekta.conektasdk.Card
import io.conekta.conektasdk.Conekta
import io.conekta.conektasdk.Token

import kotlinx.android.synthetic.main.activity_add_card.*

class AddCardActivity : AppCompatActivity(), View.OnClickListener, PaymentsContract.View {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AddCardActivity::class.java))
        }
    }

    var isAddCard: Boolean = false
    // The four card strings stay empty until the editor returns them; validateCardDetail refuses
    // to proceed while any of them is empty.
    var cardHolderName = ""
    var cardNumber = ""
    var expiry = ""
    var cvv = ""
    // These are filled from the expiry during validation, not from the editor.
    var monthCard = ""
    var yearCard = ""
    private val presenter: PaymentsPresenter = PaymentsPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_card)

        presenter.attachView(this)
        // The user lands directly on the card entry screen; tapping cardForm later reopens it to
        // edit the values.
        editCard()
        initListener()
    }

    fun editCard() {
        val intent = Intent(this, CardEditActivity::class.java)
        startActivityForResult(intent, StatusCode.GET_NEW_CARD)
    }

    fun initListener() {
        ivBack.setOnClickListener(this)
        tvAddCard.setOnClickListener(this)
        cardForm.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == ivBack.id) {
            finish()
        } else if (id == tvAddCard.id) {
            validateCardDetail()
        } else if (id == cardForm.id) {
            editCard()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled editor keeps the previous values. On an OK result all four fields are
        // overwritten, and a missing extra becomes an empty string, which then fails validation.
        if (resultCode == Activity.RESULT_OK) {
            this.cardHolderName = data?.getStringExtra("card_holder_name") ?: ""
            this.cardNumber = data?.getStringExtra("card_number") ?: ""
            this.expiry = data?.getStringExtra("card_expiry") ?: ""
            this.cvv = data?.getStringExtra("card_cvv") ?: ""
            cardForm.setCardHolderName(cardHolderName)
            cardForm.setCardNumber(cardNumber)
            cardForm.setCardExpiry(expiry)
            cardForm.setCVV(cvv)

        }
    }

    fun validateCardDetail() {
        if (cardHolderName!="" && cardNumber!="" && expiry!="" && cvv!="") {
            // Splits the expiry at "/" and drops trailing empty pieces, e.g. "12/25" gives month
            // "12" and year "25".
            val expiryArray = expiry.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val month = expiryArray[0]
            val year = expiryArray[1]
            monthCard = month
            yearCard = year
            val card = Card(cardHolderName, cardNumber, cvv, month, year)

            Conekta.setPublicKey("YOUR_CONEKTA_PUBLIC_KEY")
            Conekta.setApiVersion("0.3.0")


            Conekta.collectDevice(this)

            val token = Token(this)

            progressAddCard.visibility = View.VISIBLE

            token.create(card)

            // Any exception while handling the token response, such as a missing id, is caught;
            // the spinner is hidden and the error is shown in a toast.
            token.onCreateTokenListener {
                try {
                    progressAddCard.visibility = View.GONE
                    // Connectivity is checked only after the token is created; when offline
                    // nothing is sent to the backend.
                    if (CheckNetworkConnection.isOnline(this)) {

                        // The backend receives the token id, the holder name and the split month
                        // and year, never the raw card number or CVV.
                        val fieldsMap = HashMap<String, Any>()
                        fieldsMap["token_id"] = it.getString("id")
                        fieldsMap["card_holder_name"] = cardHolderName
                        fieldsMap["exp_month"] = month
                        fieldsMap["exp_year"] = year

                        presenter.addUserCard(fieldsMap)
                    } else {
                        CheckNetworkConnection.showNetworkError(rootView)
                    }
                } catch (e: Exception) {
                    progressAddCard.visibility = View.GONE
                    Toast.makeText(this, "Error: " + e, Toast.LENGTH_SHORT).show()
                }

            }
        } else {
            tvAddCard.showSnack(getString(R.string.error_card))
        }
    }

    override fun onAddCardSuccess(response: CardModel?) {
        // An empty Intent with RESULT_OK tells a caller waiting for a result that a card was
        // added.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun showLoader(isLoading: Boolean) {
    }

    override fun apiFailure() {
    }

    override fun handleApiError(code: Int?, error: String?) {
    }

    override fun onGetCardSuccess(response: ArrayList<CardModel>?) {
    }

    override fun onDeleteSuccess(response: CardModel?) {
    }

    override fun onPaymentDetailsApiSuccess(response: PaymentDetail?) {
    }


}
