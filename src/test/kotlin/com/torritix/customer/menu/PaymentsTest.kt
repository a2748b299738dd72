/*
 * Robolectric tests of PaymentsActivity in three entry modes: on its own, started for a result
 * from the booking confirmation, and from Home's menu. The card test walks PaymentsActivity, then
 * AddCardActivity, then the library's CardEditActivity by hand. It hands each recorded for-result
 * intent and each result back with receiveResult. It also pauses and resumes Payments around this
 * so its list reloads. settle polls the main looper until the server's user record and the
 * RecyclerView agree. The booking test checks that cash comes back as a result that Home then
 * shows.
 */
package com.torritix.customer.menu

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cooltechworks.creditcarddesign.CardEditActivity
import com.torritix.customer.R
import com.torritix.customer.home.AddressGeocoder
import com.torritix.customer.home.HomeFlow
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.ui.menu.payments.AddCardActivity
import com.torritix.customer.ui.menu.payments.PaymentsActivity
import com.torritix.utilities.PaymentType
import com.torritix.utilities.constants.CARD_ID
import com.torritix.utilities.constants.PAYMENT_TYPE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Payments: a card typed on the card editor, tokenised and saved on the stand-in, listed, then
 * deleted; cash chosen from a booking goes back to it; opened from the menu, back closes it.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentsTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * The main looper is advanced 20 ms per try so queued replies are handled before cond is
     * checked.
     */
    private fun settle(cond: () -> Boolean) = waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        cond()
    }

    /**
     * Returns only the rows the RecyclerView has attached as children. An empty list gives an
     * empty result, and a list not yet laid out gives none.
     */
    private fun cardRows(screen: Activity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.rvCardList)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun cardIsAddedListedAndDeleted() {
        val user = backend.signIn()
        val controller = Robolectric.buildActivity(PaymentsActivity::class.java).setup()
        val payments = controller.get()
        // The card tab is chosen first. With no card saved yet, settle waits for the empty
        // message.
        payments.findViewById<View>(R.id.tvCard).performClick()
        settle { payments.findViewById<View>(R.id.tvNoCards).visibility == View.VISIBLE }

        // Add card -> AddCardActivity, which opens the card editor at once.
        payments.findViewById<View>(R.id.tvAddCardPayment).performClick()
        val addRequest = shadowOf(payments).nextStartedActivityForResult
        // Payments is paused by hand, as it would be behind AddCardActivity, so the later resume()
        // runs the reload the card list needs.
        controller.pause()
        val addCard = Robolectric.buildActivity(AddCardActivity::class.java, addRequest.intent).setup().get()
        val editRequest = shadowOf(addCard).nextStartedActivityForResult
        // The editor is built from the intent AddCardActivity started, so it gets whatever extras
        // that screen sends.
        val editor = Robolectric.buildActivity(CardEditActivity::class.java, editRequest.intent).setup().get()
        // The form is the first child of the content view. Its fields are matched by hint text,
        // and getValue throws on a hint with no typed value, so a renamed field fails here.
        val form = editor.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val fields = (0 until form.childCount).map { form.getChildAt(it) }
        val typed = mapOf("Card number" to "4242 4242 4242 4242", "Card holder name" to "ANA LOPEZ",
            "MM/YY" to "08/35", "CVV" to "123")
        fields.filterIsInstance<EditText>().forEach { it.setText(typed.getValue(it.hint.toString())) }
        // single() requires exactly one Button in the form; clicking it sets the editor's result,
        // which is passed on next.
        fields.filterIsInstance<Button>().single().performClick()
        // The editor's own result code and intent are delivered to AddCardActivity as if the
        // system had returned them.
        shadowOf(addCard).receiveResult(editRequest.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)

        // The card is saved on the server, then the screen finishes with RESULT_OK.
        addCard.findViewById<View>(R.id.tvAddCard).performClick()
        settle { addCard.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(addCard).resultCode)
        // single() also checks that exactly one card was stored. Only its last four digits and
        // holder name are compared.
        val saved = user.cards.single()
        assertEquals("4242", saved.last4)
        assertEquals("ANA LOPEZ", saved.holderName)

        // Back on Payments the list reloads on resume and shows the card, selected.
        shadowOf(payments).receiveResult(addRequest.intent, shadowOf(addCard).resultCode, shadowOf(addCard).resultIntent)
        // resume() comes after receiveResult, so the reload on resume sees the saved card.
        controller.resume()
        settle { cardRows(payments).size == 1 }
        val row = cardRows(payments).single()
        // The number is masked down to its last four digits, while the expiry 08/35 is shown as
        // typed.
        assertEquals("XXXX XXXX XXXX 4242", row.findViewById<TextView>(R.id.tvCardNum).text.toString())
        assertEquals("08/35", row.findViewById<TextView>(R.id.tvCardDate).text.toString())

        row.findViewById<View>(R.id.ivDeleteCard).performClick()
        // Deletion must clear both the server's cards and the list rows before the empty message
        // is checked.
        settle { user.cards.isEmpty() && cardRows(payments).isEmpty() }
        assertEquals(View.VISIBLE, payments.findViewById<View>(R.id.tvNoCards).visibility)
    }

    @Test
    @Config(shadows = [AddressGeocoder::class])
    fun cashChosenReturnsToTheBooking() {
        // AddressGeocoder is installed as a shadow through @Config for this test only, for the
        // booking flow's address lookups.
        val (_, home) = HomeFlow.startHome(backend)
        HomeFlow.gasOrder(home)
        HomeFlow.click(home, R.id.tvNext)
        // The payment method entry is on the confirmation fragment, so the test waits until it is
        // showing.
        HomeFlow.awaitScreen<ConfirmBookingFragment>(home)

        HomeFlow.click(home, R.id.tvPaymentMethod)
        val request = shadowOf(home).nextStartedActivityForResult
        val payments = Robolectric.buildActivity(PaymentsActivity::class.java, request.intent).setup().get()
        // Card first (no card saved), then cash, which closes the screen with the choice.
        payments.findViewById<View>(R.id.tvCard).performClick()
        settle { payments.findViewById<View>(R.id.tvNoCards).visibility == View.VISIBLE }
        // Choosing cash finishes the screen at once, so no settle is needed before isFinishing.
        payments.findViewById<View>(R.id.rbCod).performClick()
        assertTrue(payments.isFinishing)
        val result = shadowOf(payments).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(payments).resultCode)
        assertEquals(PaymentType.CASH, result.getStringExtra(PAYMENT_TYPE))
        // Cash carries an empty card id, not a missing one; a null extra would fail this.
        assertEquals("", result.getStringExtra(CARD_ID))

        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result)
        // The condition holds at once, so only the idling HomeFlow.settle performs lets Home apply
        // the result before the label is read.
        HomeFlow.settle { true }
        assertEquals(home.getString(R.string.cash), home.findViewById<TextView>(R.id.tvPaymentMethod).text.toString())
    }

    @Test
    fun backClosesTheScreenOpenedFromTheMenu() {
        val home = HomeFlow.startHome(backend).second
        home.openMenu()
        HomeFlow.click(home, R.id.tvMenuPayments)
        val payments = Robolectric.buildActivity(PaymentsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        HomeFlow.click(payments, R.id.tvBack)
        assertTrue(payments.isFinishing)
        // Back sets no result, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payments).resultCode)
    }
}
