/*
 * Collects a star rating and an optional comment and submits them through RatingPresenter. The
 * presenter answers through showLoader, onRatingApiSuccess, handleApiError or apiFailure. The
 * presenter is attached in onViewCreated and detached in onDestroyView, so replies that arrive
 * after the view is gone reach no screen. After a successful rating, the whole named back stack is
 * popped.
 */
package com.torritix.customer.ui.home.rating

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torritix.customer.R
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.StatusCode
import com.torritix.utilities.constants.ORDER
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_rating.*
import java.math.BigInteger

/**
 * Rates a finished order: stars and a comment, then back to the services. The order arrives as
 * JSON under ORDER.
 */
class RatingFragment : Fragment(), RatingContract.View {

    /**
     * One presenter per fragment instance, attached and detached with the view.
     */
    private val presenter = RatingPresenter()
    private var order: Order? = null
    private var dialogIndeterminate: DialogIndeterminate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(activity)
        // Gson returns null for a missing ORDER argument, which leaves order null and the driver
        // name empty.
        order = Gson().fromJson(arguments?.getString(ORDER), Order::class.java)
        tvDriverName.text = order?.driver?.name
        tvSubmit.setOnClickListener {
            submitRating()
        }
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    private fun submitRating() {
        // The bar's float value is truncated: 3.5 stars sends 3, and anything under one star
        // counts as 0.
        val rating = ratingBar.rating.toInt()
        // At least one star is needed; the comment may stay empty.
        if (rating == 0) {
            showSnack(rootView, R.string.after_rating_validation)
            return
        }
        if (CheckNetworkConnection.isOnline(activity)) {
            // Without an order or an order id, the id sent is 0.
            presenter.rateServiceApiCall(rating, BigInteger.valueOf(order?.order_id?.toLong() ?: 0L),
                etComment.text.toString().trim())
        } else {
            // Offline: no request is made, and the network error is shown on the root view.
            CheckNetworkConnection.showNetworkError(rootView)
        }
    }

    /**
     * Thanks the user, then leaves the rating screen.
     */
    override fun onRatingApiSuccess() {
        Toast.makeText(activity, getString(R.string.after_rating_thanks), Toast.LENGTH_LONG).show()
        // Every screen since the services was added under "backstack".
        fragmentManager?.popBackStack("backstack", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * The same dialog is shown or hidden for every request.
     */
    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    /**
     * Network or conversion failure reported by the presenter.
     */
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
