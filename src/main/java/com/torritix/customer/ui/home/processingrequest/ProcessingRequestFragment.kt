package com.torritix.customer.ui.home.processingrequest

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torritix.customer.R
import com.torritix.customer.ui.home.deliverystarts.DeliveryStartsFragment
import com.torritix.customer.ui.home.invoice.InvoiceFragment
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.AppSocket
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.Constants
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.Events
import com.torritix.utilities.OrderStatus
import com.torritix.utilities.StatusCode
import com.torritix.utilities.constants.ORDER
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.google.gson.Gson
import io.socket.emitter.Emitter
import kotlinx.android.synthetic.main.fragment_processing_request.*
import org.json.JSONObject
import java.util.HashMap

/**
 * Shows the booked order while the request waits for a driver. The order arrives as JSON under
 * ORDER. A driver accepting it (socket OrderEvent) opens the delivery screen; cancel returns to the
 * services.
 */
class ProcessingRequestFragment : Fragment(), ProcessingRequestContract.View {

    private val presenter = ProcessingRequestPresenter()
    private var order: Order? = null
    private var dialogIndeterminate: DialogIndeterminate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_processing_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(activity)
        order = Gson().fromJson(arguments?.getString(ORDER), Order::class.java)
        setData()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // Order events are only needed while the screen is shown.
        AppSocket.get().on(Events.ORDER_EVENT, orderEventListener)
    }

    override fun onPause() {
        super.onPause()
        AppSocket.get().off(Events.ORDER_EVENT, orderEventListener)
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    private fun setData() {
        tvServiceName.text = order?.brand?.category_name ?: order?.brand?.brand_name
        // Supplies orders only carry a drop-off address.
        tvAddress.text = if (order?.dropoff_address.isNullOrEmpty()) order?.pickup_address else order?.dropoff_address
    }

    private fun setListeners() {
        tvCancel.setOnClickListener {
            if (CheckNetworkConnection.isOnline(activity)) {
                val map = HashMap<String, String>()
                map["order_id"] = order?.order_id.toString()
                map["cancel_reason"] = Constants.DEFAULT_REASON_CUSTOMER_CANCELLED
                presenter.requestCancelApiCall(map)
            } else {
                CheckNetworkConnection.showNetworkError(rootView)
            }
        }
    }

    /**
     * Socket order events arrive off the main thread. Only events carrying this order are used.
     */
    private val orderEventListener = Emitter.Listener { args ->
        activity?.runOnUiThread {
            val orders = JSONObject(args[0].toString()).optJSONArray("order")
            if (orders != null && orders.length() > 0) {
                val updatedOrder = Gson().fromJson(orders.get(0).toString(), Order::class.java)
                if (updatedOrder?.order_id == order?.order_id && isResumed) {
                    showOrderState(updatedOrder)
                }
            }
        }
    }

    /**
     * Leaves the waiting screen once the order has moved on: accepted or started -> delivery,
     * completed -> invoice, cancelled -> services. A request still waiting stays here.
     */
    private fun showOrderState(updatedOrder: Order) {
        when (updatedOrder.order_status) {
            OrderStatus.CONFIRMED, OrderStatus.ONGOING, OrderStatus.REACHED ->
                openFragment(DeliveryStartsFragment(), updatedOrder)
            OrderStatus.SERVICE_COMPLETE -> openFragment(InvoiceFragment(), updatedOrder)
            OrderStatus.DRIVER_CANCELLED -> {
                openServiceFragment()
                Toast.makeText(activity, getString(R.string.ongoing_request_cancelled_by_driver), Toast.LENGTH_LONG).show()
            }
            OrderStatus.CUSTOMER_CANCEL -> {
                openServiceFragment()
                Toast.makeText(activity, getString(R.string.request_was_cancelled), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The booking screens are popped first, so Back from the next screen returns to the services.
     */
    private fun openFragment(fragment: Fragment, updatedOrder: Order) {
        val bundle = Bundle()
        bundle.putString(ORDER, Gson().toJson(updatedOrder))
        fragment.arguments = bundle
        fragmentManager?.popBackStack("backstack", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentManager?.beginTransaction()?.replace(R.id.container, fragment)
            ?.addToBackStack("backstack")?.commitAllowingStateLoss()
    }

    /**
     * Every booking screen was added under "backstack", so popping it shows the services again.
     */
    private fun openServiceFragment() {
        fragmentManager?.popBackStack("backstack", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun onApiSuccess() {
        Toast.makeText(activity, getString(R.string.request_was_cancelled), Toast.LENGTH_LONG).show()
        openServiceFragment()
    }

    /**
     * The cancel was refused because the order had already moved on; the order tells where.
     */
    override fun handleOrderError(result: Order) {
        showOrderState(result)
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        showSWWerror(rootView)
    }

    override fun handleApiError(code: Int?, error: String?) {
        // An unauthorized response logs the user out instead of showing the error.
        if (code == StatusCode.UNAUTHORIZED) {
            AppUtils.logout(activity as Activity)
        } else
            showSnack(rootView, error.toString())
    }
}
