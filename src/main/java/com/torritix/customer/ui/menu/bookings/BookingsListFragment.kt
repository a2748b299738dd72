package com.torritix.customer.ui.menu.bookings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torritix.customer.R
import com.torritix.customer.ui.menu.bookings.upcoming.ETokenBookingDetailActivity
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.Constants
import com.torritix.utilities.StatusCode
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_bookings_list.*

import java.util.ArrayList

/**
 * One tab of BookingsActivity: the orders of the kind named by the "type" argument, PAST or
 * UPCOMING, loaded a page at a time as the list is scrolled to its end.
 */
class BookingsListFragment : Fragment(), BookingContract.View, BookingsAdapter.OnBookingClickListener {

    companion object {
        // The history kinds the server knows, sent as "type".
        const val TYPE_PAST = 1
        const val TYPE_UPCOMING = 2
    }

    private val presenter = BookingsPresenter()
    // The adapter keeps this list; it is changed in place and then notified.
    private val bookingsList = ArrayList<Order>()
    private var type = TYPE_PAST
    // Paging state: the next skip, and whether a page is on its way or the last one has come.
    private var skip = 0
    private var isLoading = false
    private var isLastPage = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bookings_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        type = if (arguments?.getString("type") == "UPCOMING") TYPE_UPCOMING else TYPE_PAST

        val layoutManager = LinearLayoutManager(activity)
        rvBookings.layoutManager = layoutManager
        rvBookings.adapter = BookingsAdapter(bookingsList, this)
        rvBookings.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The next page is asked for once the last row comes into view.
                if (!isLoading && !isLastPage && layoutManager.findLastVisibleItemPosition() >= bookingsList.size - 1) {
                    bookingsApiCall()
                }
            }
        })
        swipeRefreshLayout.setOnRefreshListener { refresh() }
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the first page whenever the tab comes back, as an order may have changed
        // in the detail screen.
        refresh()
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    private fun refresh() {
        skip = 0
        isLastPage = false
        bookingsApiCall()
    }

    private fun bookingsApiCall() {
        if (CheckNetworkConnection.isOnline(activity)) {
            isLoading = true
            presenter.getBookingsHistory(skip, Constants.PAGE_LIMIT, type)
        } else {
            swipeRefreshLayout?.isRefreshing = false
            CheckNetworkConnection.showNetworkError(rootView)
        }
    }

    override fun onApiSuccess(listBookings: ArrayList<Order>) {
        isLoading = false
        // A first page replaces the rows; a later one is appended.
        if (skip == 0) bookingsList.clear()
        bookingsList.addAll(listBookings)
        skip += listBookings.size
        isLastPage = listBookings.size < Constants.PAGE_LIMIT
        rvBookings?.adapter?.notifyDataSetChanged()
        tvNoData?.visibility = if (bookingsList.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onOrderDetailsSuccess(response: Order?) {
        // Details are not loaded from the list.
    }

    override fun onCancelApiSuccess() {
        // Orders are not cancelled from the list.
    }

    override fun onBookingClicked(order: Order) {
        val intent = Intent(activity, ETokenBookingDetailActivity::class.java)
        intent.putExtra("data", Gson().toJson(order))
        startActivity(intent)
    }

    override fun showLoader(isLoading: Boolean) {
        swipeRefreshLayout?.isRefreshing = isLoading
    }

    override fun apiFailure() {
        isLoading = false
        rootView?.let { showSWWerror(it) }
    }

    override fun handleApiError(code: Int?, error: String?) {
        isLoading = false
        // An unauthorized reply ends the session instead of showing the message.
        if (code == StatusCode.UNAUTHORIZED) {
            AppUtils.logout(activity as Activity)
        } else {
            rootView?.let { showSnack(it, error ?: "") }
        }
    }
}
