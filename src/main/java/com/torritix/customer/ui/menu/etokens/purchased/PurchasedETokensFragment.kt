/*
 * Shows the user's purchased e-tokens in a list and reloads them each time the screen resumes and
 * on pull-to-refresh. The fragment attaches itself to the presenter in onViewCreated and detaches
 * in onDestroyView. Between those two calls the presenter reports back through
 * onPurchasedETokensApiSuccess, showLoader, apiFailure and handleApiError. The adapter is built
 * once around purchasedETokensList, so every refresh refills that same list and notifies the
 * adapter.
 */
package com.torritix.customer.ui.menu.etokens.purchased

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.torritix.customer.R
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.etoken.PurchasedEToken
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.StatusCode
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack

import kotlinx.android.synthetic.main.fragment_purchased_etokens.view.*

class PurchasedETokensFragment : Fragment(), PurchasedETokenContract.View {

    private val presenter: PurchasedETokenPresenter = PurchasedETokenPresenter()
    // The adapter holds this exact instance, so new results are copied into it. Assigning a new
    // list here would leave the adapter showing the old items.
    val purchasedETokensList = ArrayList<PurchasedEToken>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_purchased_etokens, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onResume runs after onViewCreated, so the presenter already has its view when the first
        // request goes out.
        presenter.attachView(this)

        requireView().recyclerView?.layoutManager = LinearLayoutManager(activity)
        requireView().recyclerView.adapter = PurchasedETokensAdapter(purchasedETokensList)

        setListeners()

    }

    override fun onResume() {
        super.onResume()

        // Reloading here means coming back from another screen also refreshes the list, not only a
        // swipe.
        purchasedETokensApiCall()
    }

    private fun setListeners() {

        requireView().swipeRefreshLayout?.setOnRefreshListener {

            purchasedETokensApiCall()

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    private fun purchasedETokensApiCall() {
        // When offline the request is skipped, and the spinner is turned off because a swipe may
        // already have set it refreshing.
        if (!CheckNetworkConnection.isOnline(activity)) {
            CheckNetworkConnection.showNetworkError(requireView().findViewById<FrameLayout>(R.id.rootView))
            showLoader(false)
            return
        }

        val fieldsMap = HashMap<String, String>()
        // Asks for up to 1000 items starting at the first one, in a single page; no later page is
        // requested.
        fieldsMap["skip"] = "0"
        fieldsMap["take"] = "1000"

        presenter.purchasedETokenListApi(fieldsMap)
    }

    override fun onPurchasedETokensApiSuccess(purchasedETokensList: ArrayList<PurchasedEToken>?) {
        // Clearing first means a null or empty response leaves an empty list and shows the no-data
        // label, instead of keeping stale items.
        this.purchasedETokensList.clear()

        purchasedETokensList?.let {
            this.purchasedETokensList.addAll(it)
        }

        if (this.purchasedETokensList.isEmpty())
            requireView().tvNoData.visibility = View.VISIBLE
        else
            requireView().tvNoData.visibility = View.GONE

        requireView().recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun showLoader(isLoading: Boolean) {
        requireView().swipeRefreshLayout.isRefreshing = isLoading
    }

    override fun apiFailure() {
        showSWWerror(requireView().findViewById<FrameLayout>(R.id.rootView))
    }

    override fun handleApiError(code: Int?, error: String?) {
        when (code) {
            // An unauthorized status logs the user out; any other code shows the error text in a
            // snackbar, or an empty message when the error is null.
            StatusCode.UNAUTHORIZED -> AppUtils.logout(activity)
            else -> requireView().findViewById<FrameLayout>(R.id.rootView)?.showSnack(error ?: "")
        }
    }

}
