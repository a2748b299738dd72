/*
 * Shows a mineral-water e-token screen with two lists: tokens the user has bought, in a horizontal
 * row, and brands on offer, in a vertical list. onCreate attaches the presenter, builds the
 * location provider, wires the adapters and listeners, then starts a load. eTokenApiCalls sends
 * location-based query parameters to the presenter, and onApiSuccess refills the two shared lists
 * in place and notifies the adapters. A confirmed purchase goes through buyEToken and then
 * reloads. In selection mode, the chosen purchased token's id is returned to the caller as the
 * activity result.
 */
package com.torritix.customer.ui.home.etokens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torritix.customer.R
import com.torritix.customer.webservices.models.etokens.Brand
import com.torritix.customer.webservices.models.etokens.ETokensModel
import com.torritix.customer.webservices.models.etokens.History
import com.torritix.utilities.AlertDialogUtil
import com.torritix.utilities.CategoryId
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.constants.CATEGORY_BRAND_ID
import com.torritix.utilities.constants.REQUEST_DISTANCE
import com.torritix.utilities.constants.TOKEN_ID
import com.torritix.utilities.getCurrentDateStringUtc
import com.torritix.utilities.location.LocationProvider
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import java.util.Locale

class ETokensActivity : AppCompatActivity(),
    ETokensContract.View {

    private var locationProvider: LocationProvider? = null
    /**
     * Created with the activity but only usable after attachView in onCreate; its results come
     * back through the ETokensContract.View callbacks below.
     */
    private val presenter = ETokensPresenter()
    private var purchasedAdapter: PurchasedETokensAdapter? = null
    private var offersAdapter: OffersETokenAdapter? = null
    /**
     * These lists are given to the adapters once and are cleared and refilled in place, so they
     * are never reassigned.
     */
    private val purchasedList = ArrayList<History>()
    private val offersList = ArrayList<Brand>()
    /**
     * Stays null outside selection mode; in selection mode it is 0 if the caller sent no
     * CATEGORY_BRAND_ID.
     */
    private var categoryBrandId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_etokens)
        presenter.attachView(this)
        locationProvider = LocationProvider.CurrentLocationBuilder(this).build()
        setAdapters()
        setListeners()
        // Selection mode shows the select button at once; onApiSuccess decides its visibility
        // again once data arrives.
        if (intent.getBooleanExtra("want_selection", false)) {
            categoryBrandId = intent.getIntExtra(CATEGORY_BRAND_ID, 0)
            findViewById<TextView>(R.id.tvSelectBrand).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvSelectBrand).visibility = View.GONE
        }
        // Runs after setAdapters, because onApiSuccess calls notifyDataSetChanged on both
        // adapters.
        eTokenApiCalls()
    }

    /**
     * Here we are setting listeners to views of layout file associated to this screen
     * like card, textview etc
     */
    private fun setListeners() {
        findViewById<TextView>(R.id.tvBack).setOnClickListener { onBackPressed() }
        // Pull-to-refresh repeats the full load, and showLoader drives the same spinner.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { eTokenApiCalls() }
        findViewById<TextView>(R.id.tvSelectBrand).setOnClickListener {
            // Nothing to return before a load has listed a purchased token.
            if (purchasedList.isEmpty()) return@setOnClickListener
            val intent = Intent()
            intent.putExtra(
                TOKEN_ID,
                purchasedList[purchasedAdapter?.prevSelectedPosition ?: 0].organisation_coupon_user_id)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Here we will setting adapters to list (Recyclerviews)
     * * */
    private fun setAdapters() {
        purchasedAdapter = PurchasedETokensAdapter(this, purchasedList)
        findViewById<RecyclerView>(R.id.rvPurchasedToken).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvPurchasedToken).adapter = purchasedAdapter

        offersAdapter = OffersETokenAdapter(this, offersList)
        findViewById<RecyclerView>(R.id.rvOffers).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvOffers).adapter = offersAdapter
    }

    /**
     * The request waits for the last known location; the online check runs inside that callback,
     * so it is made only once a location is delivered.
     */
    private fun eTokenApiCalls() {
        locationProvider?.getLastKnownLocation {
            if (CheckNetworkConnection.isOnline(this)) {
                val map = HashMap<String, String>()
                map["category_id"] = CategoryId.MINERAL_WATER.toString()
                // Only set in selection mode, which narrows results to one brand.
                if (categoryBrandId != null)
                    map["category_brand_id"] = categoryBrandId.toString()
                map["latitude"] = it.latitude.toString()
                map["longitude"] = it.longitude.toString()
                map["distance"] = REQUEST_DISTANCE.toString()
                // Sends "2147483647" so that, in effect, there is no page size and everything
                // comes in one response.
                map["take"] = Int.MAX_VALUE.toString()
                map["order_timings"] = getCurrentDateStringUtc()
                presenter.eTokensApi(map)
            } else {
                CheckNetworkConnection.showNetworkError(findViewById(R.id.rootView))
            }
        }
    }

    /**
     * Clearing first makes a refresh replace content rather than append it; a null response or
     * null lists leave both lists empty.
     */
    override fun onApiSuccess(response: ETokensModel?) {
        purchasedList.clear()
        offersList.clear()
        response?.history?.let { purchasedList.addAll(it) }
        response?.brands?.let { offersList.addAll(it) }

        // With no purchases, the header and the select button are hidden even in selection mode,
        // since the button's listener would have nothing to return.
        if (purchasedList.isEmpty()) {
            findViewById<TextView>(R.id.tvPurchased).visibility = View.GONE
            findViewById<TextView>(R.id.tvSelectBrand).visibility = View.GONE
        } else {
            // Marks a default choice so the select button always has a valid token to return.
            purchasedList[0].isSelected = true
            findViewById<TextView>(R.id.tvPurchased).visibility = View.VISIBLE
            // The selection button belongs to selection mode only, where categoryBrandId is set.
            findViewById<TextView>(R.id.tvSelectBrand).visibility = if (categoryBrandId != null) View.VISIBLE else View.GONE
        }

        // The no-offers message appears only when the brand list comes back empty.
        if (offersList.isEmpty()) {
            findViewById<TextView>(R.id.tvNoOffersAvailable).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNoOffersAvailable).visibility = View.GONE
        }
        purchasedAdapter?.notifyDataSetChanged()
        offersAdapter?.notifyDataSetChanged()
    }

    /**
     * The swipe layout's refresh spinner serves as the loading indicator for every presenter call.
     */
    override fun showLoader(isLoading: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = isLoading
    }

    override fun apiFailure() {
        // Shows the generic error on the root coordinator layout.
        findViewById<CoordinatorLayout>(R.id.rootView)?.run { showSWWerror(this) }

    }

    /**
     * Shows the server's error text in a snackbar on the root layout.
     */
    override fun handleApiError(code: Int?, error: String?) {
        findViewById<CoordinatorLayout>(R.id.rootView)?.run { showSnack(this, error.toString()) }

    }

    /**
     * Asks for confirmation first; the purchase call is made only on OK and only when the device
     * is online.
     */
    fun buyEToken(organisationCouponId: Int?) {
        AlertDialogUtil.getInstance()
            .createOkCancelDialog(
                this,
                R.string.buy_etoken,
                R.string.buy_etoken_confirmation,
                R.string.yes,
                R.string.no,
                true,
                object : AlertDialogUtil.OnOkCancelDialogListener {
                    override fun onOkButtonClicked() {
                        if (CheckNetworkConnection.isOnline(this@ETokensActivity)) {
                            presenter.buyETokenApi(organisationCouponId.toString())
                        } else {
                            CheckNetworkConnection.showNetworkError(findViewById(R.id.rootView))
                        }
                    }

                    override fun onCancelButtonClicked() {

                    }
                }).show()

    }

    /**
     * Reloads both lists so the new purchase appears among the purchased tokens.
     */
    override fun onBuyETokenApiSuccess() {
        eTokenApiCalls()
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the stored app locale before any resources load.
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Forces the saved language onto the override configuration before super applies it, so
        // resources resolve in that language.
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
