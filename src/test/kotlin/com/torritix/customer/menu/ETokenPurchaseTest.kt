/*
 * Tests buying e-tokens from the new tab of ETokenActivity and seeing them in the purchased tab,
 * and placing companies by a picked address. Robolectric only records the startActivityForResult
 * calls, so buy drives the round trip by hand. It pauses and stops the host, builds
 * BuyETokenActivity from the recorded intent, and pays cash in the dialog. It then delivers
 * RESULT_OK to the host and restarts it. The last two tests stay on the company list: one checks
 * that a picked address reorders it, the other that with no brands it stays empty while the
 * address still shows.
 */
package com.torritix.customer.menu

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.menu.etokens.ETokenActivity
import com.torritix.customer.ui.menu.etokens.buy.BuyETokenActivity
import com.torritix.customer.ui.menu.etokens.newt.NewETokensFragment
import com.torritix.customer.ui.menu.etokens.purchased.PurchasedETokensFragment
import com.torritix.utilities.CategoryId
import com.torritix.utilities.Constants
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * From the new e-tokens tab a company's offers open; an offer bought by cash, once with a
 * quantity from the spinner and once with one typed under "other", shows in the purchased tab.
 */
@RunWith(RobolectricTestRunner::class)
class ETokenPurchaseTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * Every list whose child rows are read goes through OrderFixtures.layOut first.
     */
    private fun list(root: View, id: Int): RecyclerView = root.findViewById<RecyclerView>(id).also { OrderFixtures.layOut(it) }

    /**
     * Opens the first company's offers from the new tab and buys the first offer by cash, with
     * answer checked (null: none); returns the total the dialog showed.
     */
    private fun buy(controller: ActivityController<ETokenActivity>, answer: Int? = R.id.rbYes, chooseQuantity: (BuyETokenActivity) -> Unit): String {
        val host = controller.get()
        // single() also checks that exactly one NewETokensFragment is present.
        val newTab = host.supportFragmentManager.fragments.filterIsInstance<NewETokensFragment>().single().requireView()
        waitUntil { (newTab.findViewById<RecyclerView>(R.id.rvCompanies).adapter?.itemCount ?: 0) > 0 }
        list(newTab, R.id.rvCompanies).getChildAt(0).findViewById<View>(R.id.tvViewOffers).performClick()
        val started = shadowOf(host).nextStartedActivityForResult
        // The offers must be opened with the RQ_BUY_ETOKEN request code.
        assertEquals(BuyETokenActivity.RQ_BUY_ETOKEN, started.requestCode)
        // Pausing and stopping the host does what a covering activity would do, so the later
        // restart().resume() runs the host's return path.
        controller.pause().stop()

        val buy = Robolectric.buildActivity(BuyETokenActivity::class.java, started.intent).setup().get()
        waitUntil { (buy.findViewById<RecyclerView>(R.id.rvCompanies).adapter?.itemCount ?: 0) > 0 }
        chooseQuantity(buy)
        // The offers list reuses the rvCompanies id. It is reached through the decor view because
        // list takes a root View.
        list(buy.window.decorView, R.id.rvCompanies).getChildAt(0).findViewById<View>(R.id.btnBuy).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // With answer null, neither radio button is clicked.
        answer?.let { dialog.findViewById<RadioButton>(it).performClick() }
        // The total is read after the answer is chosen, so it is the amount for that choice.
        val shown = dialog.findViewById<TextView>(R.id.tvTotal).text.toString()
        dialog.findViewById<View>(R.id.tvCash).performClick()
        waitUntil { buy.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(buy).resultCode)
        // Back on the e-tokens screen: the result arrives, then the screen resumes.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null)
        controller.restart().resume()
        return shown
    }

    @Test
    fun boughtETokensShowInThePurchasedTab() {
        backend.signIn()
        OrderFixtures.locateDevice()
        val controller = Robolectric.buildActivity(ETokenActivity::class.java).setup()
        val host = controller.get()

        // Index 2 of the quantity spinner. One purchased row must appear before the second buy.
        buy(controller) { it.findViewById<Spinner>(R.id.spinnerQuantity).setSelection(2) }
        val purchasedTab = { host.supportFragmentManager.fragments.filterIsInstance<PurchasedETokensFragment>().single().requireView() }
        waitUntil { purchasedTab().findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 1 }

        // Neither answer checked: charged the total shown, without the bottle charge.
        val shown = buy(controller, answer = null) {
            // Index 10 is the entry that shows etQuantity, and the test waits for the field before
            // typing 4.
            it.findViewById<Spinner>(R.id.spinnerQuantity).setSelection(10)
            waitUntil { it.findViewById<View>(R.id.etQuantity).visibility == View.VISIBLE }
            it.findViewById<EditText>(R.id.etQuantity).setText("4")
        }
        waitUntil { purchasedTab().findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 2 }
        val row = list(purchasedTab(), R.id.recyclerView).getChildAt(0)
        // Only the first purchased row is checked.
        assertEquals("10", row.findViewById<TextView>(R.id.tvAvailableCount).text.toString())
        assertEquals("0", row.findViewById<TextView>(R.id.tvUsedCount).text.toString())
        // The server's pending amount, formatted with two decimals in Locale.US so the decimal
        // point is a dot and followed by the currency string, must equal the dialog's text
        // exactly.
        assertEquals(shown, String.format(java.util.Locale.US, "%.2f %s", backend.server.store().purchases().last().pending, host.getString(R.string.currency)))
    }

    /** No fix on the device: the address picked for the drop-off places the companies. */
    @Test
    fun pickedAddressPlacesTheCompaniesWithoutAFix() {
        backend.signIn()
        // Only fine location is granted and no last known location is set, so the device has no
        // fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val host = Robolectric.buildActivity(ETokenActivity::class.java).setup().get()
        val newTab = host.supportFragmentManager.fragments.filterIsInstance<NewETokensFragment>().single().requireView()
        // The first company load must finish before the address is picked.
        waitUntil { (newTab.findViewById<RecyclerView>(R.id.rvCompanies).adapter?.itemCount ?: 0) > 0 }
        newTab.findViewById<View>(R.id.tvDropOffLocation).performClick()
        val picker = shadowOf(host).nextStartedActivityForResult
        // Near Northern Waters, the farthest company from the city centre.
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(Constants.LATITUDE, 20.59)
            .putExtra(Constants.LONGITUDE, -100.39).putExtra(Constants.ADDRESS, "Centro, Queretaro"))
        // Each poll passes the list through layOut again and rereads its first row until the top
        // company is Northern Waters.
        waitUntil {
            list(newTab, R.id.rvCompanies).getChildAt(0).findViewById<TextView>(R.id.tvBrandName).text.toString() == "Northern Waters"
        }
    }

    /** No drinking-water brand on the server: the screen stays, and a picked address asks for no company. */
    @Test
    fun noBrandsAndAPickedAddress() {
        backend.signIn()
        // The brands are cleared on the backend before the screen opens, so its first load already
        // finds none.
        backend.server.store().category(CategoryId.MINERAL_WATER).brands.clear()
        val host = Robolectric.buildActivity(ETokenActivity::class.java).setup().get()
        val newTab = host.supportFragmentManager.fragments.filterIsInstance<NewETokensFragment>().single().requireView()
        // This wait ends once no dialog is showing, which includes any loader left from the load.
        waitUntil { ShadowDialog.getShownDialogs().none { it.isShowing } }
        newTab.findViewById<View>(R.id.tvDropOffLocation).performClick()
        val picker = shadowOf(host).nextStartedActivityForResult
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(Constants.LATITUDE, 20.59)
            .putExtra(Constants.LONGITUDE, -100.39).putExtra(Constants.ADDRESS, "Centro, Queretaro"))
        waitUntil { ShadowDialog.getShownDialogs().none { it.isShowing } }
        assertEquals("Centro, Queretaro", newTab.findViewById<TextView>(R.id.tvDropOffLocation).text.toString())
        // The adapter exists but is empty; a null adapter would fail, since null does not equal 0.
        assertEquals(0, newTab.findViewById<RecyclerView>(R.id.rvCompanies).adapter?.itemCount)
    }
}
