/*
 * Shows an order passed in as JSON arguments and lets the user accept or reject it through the
 * presenter. The view is attached to the presenter in onViewCreated and detached in onDestroy, and
 * the order is parsed before setData and setListeners read it. Accept sends status "1" and reject
 * sends "0"; the presenter hands the same status back to onApiSuccess, which either closes the
 * activity or swaps in the invoice screen with the same order.
 */
package com.torritix.customer.ui.menu.bookings.upcoming.confirmorder

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.torritix.customer.R
import com.torritix.customer.ui.home.invoice.InvoiceFragment
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.StatusCode
import com.torritix.utilities.constants.ORDER
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_order_confirmation.*

class OrderConfirmationFragment : Fragment(), OrderConfirmationContract.View {
    private var dialogIndeterminate: DialogIndeterminate? = null
    private var order: Order? = null
    // Created with the fragment; it reaches this view only between attachView in onViewCreated and
    // detachView in onDestroy.
    private val presenter = OrderConfirmationPresenter()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(activity as Context)
        // The order arrives serialized under the ORDER key and stays nullable, so the code below
        // reads it with safe calls.
        order = Gson().fromJson(arguments?.getString(ORDER), Order::class.java)
        setData()
        setListeners()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    private fun setListeners() {
        tvAccept.setOnClickListener {
            orderConfirmApiCall(true)
        }
        tvReject.setOnClickListener {
            orderConfirmApiCall(false)
        }
    }

    private fun setData() {
        tvAcceptInvoice.text = order?.brand?.brand_name
        // Concatenation turns a missing part into the text "null"; a brand name Pass with quantity
        // 2 gives "Pass x 2".
        etQuantity.text = order?.brand?.name + " x " +order?.payment?.product_quantity
    }

    private fun orderConfirmApiCall(accept: Boolean) {
        if (CheckNetworkConnection.isOnline(activity as Context)) {
            // A missing order or id falls back to id 0; the status string comes back unchanged in
            // onApiSuccess.
            presenter.confirmOrder(order?.order_id?.toLong() ?: 0L, if (accept) "1" else "0")
        } else {
            CheckNetworkConnection.showNetworkError(rootView)
        }
    }

    override fun onApiSuccess(status: String) {
        // Only "0" counts as a rejection; any other status opens the invoice.
        if (status == "0") {
            activity?.finish()
            Toast.makeText(activity as Context, getString(R.string.order_reject), Toast.LENGTH_LONG).show()
        } else {
            openInvoiceFragment()
        }
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        showSWWerror(rootView)
    }

    override fun handleApiError(code: Int?, error: String?) {

        // An unauthorized code logs the user out; every other code, including null, shows the
        // message, or an empty snack when there is none.
        when (code) {
            StatusCode.UNAUTHORIZED -> {
                AppUtils.logout(activity as Activity)
            }
            else -> {
                showSnack(rootView, error ?: "")
            }
        }
    }

    private fun openInvoiceFragment(){
        val fragment = InvoiceFragment()
        val bundle = Bundle()
        bundle.putString(ORDER, Gson().toJson(order))
        fragment.arguments = bundle
        // Replaces whatever is in R.id.container, without adding to the back stack.
        fragmentManager?.beginTransaction()?.replace(R.id.container, fragment)?.commit()
    }
}
