/*
 * Lets the user pick cash, card or e-token payment and, when opened for a booking (a CATEGORY_ID
 * extra), returns the choice to the caller as an activity result. onCreate reads the starting
 * method from the launching intent or from SharedPrefs and sets up the card list and radio
 * buttons. onResume asks the presenter for cards, and onGetCardSuccess refills the shared cardList
 * and selects its first entry. Clicks, onBackPressed and onActivityResult all lead to setResult or
 * to the pay-now branch, which is the path that puts the selected card's id in the result.
 */
package com.torritix.customer.ui.menu.payments

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritix.customer.R
import com.torritix.customer.ui.home.etokens.ETokensActivity
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.CardModel
import com.torritix.customer.webservices.models.paymentdetails.PaymentDetail
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.Constants
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.PaymentType
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.StatusCode
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.torritix.utilities.constants.CARD_ID
import com.torritix.utilities.constants.CATEGORY_BRAND_ID
import com.torritix.utilities.constants.CATEGORY_ID
import com.torritix.utilities.constants.PAYMENT_TYPE
import com.torritix.utilities.constants.TOKEN_ID
import kotlinx.android.synthetic.main.activity_payments.*
import java.io.Serializable
import java.util.Locale

class PaymentsActivity : AppCompatActivity(), View.OnClickListener, PaymentsContract.View, CardAdapter.OnClickDelete {

    lateinit var adapter: CardAdapter
    /**
     * Defaults to cash; onCreate overwrites it from the intent extra or the saved preference.
     */
    private var selectedPaymentType: String? = PaymentType.CASH
    /**
     * Set only from the e-token picker's result; otherwise stays null, yet it is still put into
     * every result intent as TOKEN_ID.
     */
    private var tokenId: Int? = null
    /**
     * Initialised in initAdapter, and any access before that throws; the same instance is held by
     * CardAdapter, so it is changed in place rather than replaced.
     */
    private lateinit var cardList: ArrayList<CardModel>
    private val presenter = PaymentsPresenter()
    /**
     * Request code that lets onActivityResult recognise the e-token picker's answer.
     */
    private val RQ_SELECT_ETOKEN = 401

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payments)
        presenter.attachView(this)
        // An explicit PAYMENT_TYPE extra takes priority over the stored default, which itself
        // falls back to cash when nothing was saved.
        selectedPaymentType = if (intent.hasExtra(PAYMENT_TYPE))
            intent.getStringExtra(PAYMENT_TYPE)
        else SharedPrefs.with(this).getString(PAYMENT_TYPE, PaymentType.CASH)

        // Must run before setSelectedPaymentMethod, which reads cardList.size.
        initAdapter()
        setSelectedPaymentMethod(selectedPaymentType)
        // The token rows are hidden on every open; only the "select e-token" link comes back, and
        // only when the starting method is E_TOKEN.
        tvViewToken.visibility = View.GONE
        tvToken.visibility = View.GONE
        rbToken.visibility = View.GONE
        if (selectedPaymentType == PaymentType.E_TOKEN) {
            tvViewToken.visibility = View.VISIBLE
            tvViewToken.text = getString(R.string.select_e_token)
        }
        setListener()
    }

    private fun paymentDetailApiCall() {
        presenter.paymentDetail("", "")
    }

    override fun onResume() {
        super.onResume()
        // Cards reload on every resume, so a card added in AddCardActivity appears on return.
        if (CheckNetworkConnection.isOnline(this))
            presenter.getCardList()
        else
            CheckNetworkConnection.showNetworkError(rootView)
    }

    private fun setListener() {
        tvBack.setOnClickListener(this)
        tvToken.setOnClickListener(this)
        rbToken.setOnClickListener(this)
        tvCod.setOnClickListener(this)
        rbCod.setOnClickListener(this)
        tvCard.setOnClickListener(this)
        rbCard.setOnClickListener(this)
        tvViewToken.setOnClickListener(this)
        tvAddCardPayment.setOnClickListener(this)
        tvPayNow.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBack -> onBackPressed()
            R.id.tvToken, R.id.rbToken -> {
                // Token payment needs a category context; otherwise a snack is shown and the
                // previous method is re-applied, undoing the radio button's own check.
                if (intent.hasExtra(CATEGORY_ID)) {
                    setSelectedPaymentMethod(PaymentType.E_TOKEN)
                    tvViewToken.visibility = View.VISIBLE
                    tvViewToken.text = getString(R.string.select_e_token)
                } else {
                    showSnack(rootView, R.string.default_selecting_token_error)
                    setSelectedPaymentMethod(selectedPaymentType)
                }
            }
            R.id.tvCod, R.id.rbCod -> {
                setSelectedPaymentMethod(PaymentType.CASH)
                // Inside a booking, choosing cash returns at once; from the menu it only changes
                // the selection.
                setResult()
            }
            R.id.tvCard, R.id.rbCard -> setSelectedPaymentMethod(PaymentType.CARD)
            R.id.tvViewToken -> {
                val intent = Intent(this, ETokensActivity::class.java)
                // With a brand id the picker opens in selection mode and answers through
                // RQ_SELECT_ETOKEN; without one it opens just for viewing and no result is
                // awaited.
                if (this@PaymentsActivity.intent.hasExtra(CATEGORY_BRAND_ID)) {
                    intent.putExtra("want_selection", true)
                    intent.putExtra(CATEGORY_BRAND_ID,
                            this@PaymentsActivity.intent.getIntExtra(CATEGORY_BRAND_ID, 0))
                    startActivityForResult(intent, RQ_SELECT_ETOKEN)
                } else {
                    intent.putExtra("want_selection", false)
                    startActivity(intent)
                }
            }
            R.id.tvAddCardPayment -> {
                startActivityForResult(Intent(this, AddCardActivity::class.java),
                        Constants.FOR_ADD_CARD)
            }
            R.id.tvPayNow -> {
                // If several cards were flagged, the last one wins; onCardSelected normally keeps
                // exactly one flagged.
                var selectedCardId = ""
                var isCardSelected = false
                cardList.forEach {
                    if (it.isSelected == true) {
                        selectedCardId = it.card_id.orEmpty()
                        isCardSelected = true
                    }
                }
                if (!isCardSelected) {
                    showSnack(tvPayNow, getString(R.string.error_in_card_selection))
                } else {
                    // When offline the tap ends here without setting a result, and the screen
                    // stays open.
                    if (CheckNetworkConnection.isOnline(this)) {
                        setResult(RESULT_OK, Intent().apply {
                            this.putExtra(PAYMENT_TYPE, selectedPaymentType)
                            this.putExtra(TOKEN_ID, tokenId)
                            this.putExtra(CARD_ID, selectedCardId)
                        })
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Keeps selectedPaymentType and the three radio buttons in step; the card area shows only for
     * CARD, with the "no cards" text visible when cardList is empty. A null or unknown type
     * unchecks all three and hides the card area.
     */
    private fun setSelectedPaymentMethod(paymentType: String?) {
        selectedPaymentType = paymentType
        rbToken.isChecked = paymentType == PaymentType.E_TOKEN
        rbCod.isChecked = paymentType == PaymentType.CASH
        rbCard.isChecked = paymentType == PaymentType.CARD
        if (rbCard.isChecked) {
            layoutPayment.visibility = View.VISIBLE
            rvCardList.visibility = View.VISIBLE
            tvNoCards.visibility = View.GONE
            if (cardList.size > 0)
                tvNoCards.visibility = View.GONE else
                tvNoCards.visibility = View.VISIBLE
        } else layoutPayment.visibility = View.GONE
    }

    private fun saveDefaultPaymentMethod() {
        SharedPrefs.with(this).save(PAYMENT_TYPE, selectedPaymentType)
    }

    // Returns the chosen payment method only when the screen was opened for a category
    private fun setResult() {
        if (intent.hasExtra(CATEGORY_ID)) {
            setResult(RESULT_OK, Intent().apply {
                putExtra(PAYMENT_TYPE, selectedPaymentType)
                putExtra(TOKEN_ID, tokenId)
                // Only the pay-now branch sends a real card id; this path always sends an empty
                // one.
                putExtra(CARD_ID, "")
            })
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RQ_SELECT_ETOKEN -> {
                if (resultCode == RESULT_OK && data != null) {
                    // A missing TOKEN_ID extra yields 0; setResult then returns it immediately if
                    // the screen was opened for a category.
                    tokenId = data.getIntExtra(TOKEN_ID, 0)
                    setResult()
                }
            }
        }
    }


    override fun onPaymentDetailsApiSuccess(response: PaymentDetail?) {
        response?.etoken_sum
    }


    override fun onGetCardSuccess(response: ArrayList<CardModel>?) {
        cardList.clear()
        cardList.addAll(response ?: emptyList())
        (0..cardList.size - 1).forEach {
            cardList[it].isSelected = it == 0
        }
        adapter.notifyDataSetChanged()
        // With no cards, the empty-state text appears only while the card option is checked.
        if (cardList.size > 0)
            tvNoCards.visibility = View.GONE else {
            if (rbCard.isChecked) tvNoCards.visibility = View.VISIBLE
            else tvNoCards.visibility = View.GONE
        }
    }

    override fun onAddCardSuccess(response: CardModel?) {

    }

    override fun onDeleteSuccess(response: CardModel?) {

    }

    override fun showLoader(isLoading: Boolean) {

    }

    override fun apiFailure() {
        showSWWerror(rootView)
    }


    override fun handleApiError(code: Int?, error: String?) {

        run {
            // UNAUTHORIZED logs out; any other code shows the server's message.
            if (code == StatusCode.UNAUTHORIZED) {
                AppUtils.logout(this)
            } else showSnack(rootView, error ?: "")
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // The base context becomes the one LocaleManager returns, so resources resolve using the
        // app's chosen language.
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }


    /**
     * Called from onCreate; it creates the list that the adapter and this activity share, and
     * hands the activity to the adapter for its callbacks.
     */
    fun initAdapter() {
        cardList = ArrayList()
        adapter = CardAdapter(cardList, this, this)
        rvCardList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvCardList.adapter = adapter

    }

    /**
     * Opened from the menu (no CATEGORY_ID), back just closes the screen. In a booking it closes
     * through the finish() in setResult or pay-now; with the card option chosen, back acts like
     * pay-now, so it stays open until a card is selected.
     */
    override fun onBackPressed() {
        if (!intent.hasExtra(CATEGORY_ID)) super.onBackPressed()
        else if (rbCard.isChecked) onClick(tvPayNow) else setResult()
    }

    /**
     * Single selection: only the tapped position stays flagged, so position 2 of 4 gives false,
     * false, true, false.
     */
    override fun onCardSelected(position: Int) {
        (0..cardList.size - 1).forEach {
            if (it == position) {
                cardList[it].isSelected = true
            } else {
                cardList[it].isSelected = false
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (overrideConfiguration != null) {
            // Forces the stored language into the override configuration before it is applied.
            overrideConfiguration.setLocale(Locale(LocaleManager.getLanguage(this)))
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onClickDeleteListener(position: Int) {
        if (CheckNetworkConnection.isOnline(this)) {
            // The card is removed locally right after the request is sent, without waiting for
            // onDeleteSuccess; if it was the selected card, none stays selected until the user
            // taps another.
            val id = cardList.get(position).card_id
            presenter.deleteCard(id ?: "")
            cardList.removeAt(position)
            adapter.notifyDataSetChanged()
            if (cardList.size > 0)
                tvNoCards.visibility = View.GONE else tvNoCards.visibility = View.VISIBLE
        } else {
            CheckNetworkConnection.showNetworkError(rootView)
        }
    }

}
