/*
 * Shows an order's invoice. The order arrives as a JSON string under the ORDER argument and is
 * parsed with Gson. Its brand category picks the service name and quantity text, and its final
 * charge fills both price and total. Tapping tvNext replaces the "backstack" entry with a
 * RatingFragment that gets the same order as JSON.
 */
package com.torritix.customer.ui.home.invoice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torritix.customer.R
import com.torritix.customer.ui.home.rating.RatingFragment
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.CategoryId
import com.torritix.utilities.constants.ORDER
import com.google.gson.Gson
import java.util.Locale

class InvoiceFragment : Fragment() {

    /**
     * Stays null when the ORDER argument is missing, since Gson returns null for null input; every
     * field then uses its fallback.
     */
    private var order: Order? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_invoice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setData runs first so that the order is parsed before a tap can pass it on.
        setData()
        setListeners()
    }

    private fun setListeners() {
        requireView().findViewById<TextView>(R.id.tvNext).setOnClickListener {
            openRatingFragment()
        }
    }

    private fun setData() {
        order = Gson().fromJson(arguments?.getString(ORDER), Order::class.java)
        requireView().findViewById<TextView>(R.id.tvServiceName).text =
            when (order?.brand?.category_id) {
                CategoryId.GAS -> {
                    requireView().findViewById<TextView>(R.id.tvQuantity).text =
                        String.format("%s × %s", order?.brand?.name, order?.payment?.product_quantity)
                    getString(R.string.gas)
                }
                CategoryId.MINERAL_WATER -> {
                    requireView().findViewById<TextView>(R.id.tvQuantity).text =
                        String.format("%s × %s", order?.brand?.name, order?.payment?.product_quantity)
                    order?.brand?.brand_name
                }
                CategoryId.WATER_TANKER -> {
                    requireView().findViewById<TextView>(R.id.tvQuantity).text =
                        String.format("%s × %s", order?.brand?.name, order?.payment?.product_quantity)
                    getString(R.string.water_tanker)
                }
                CategoryId.FREIGHT, CategoryId.FREIGHT_2 -> {
                    requireView().findViewById<TextView>(R.id.tvQuantity).text = order?.brand?.brand_name
                    order?.brand?.category_name
                }
                else -> getString(R.string.default_category_name)
            }
        // A missing charge shows as 0.00.
        requireView().findViewById<TextView>(R.id.tvPrice).text =  "${getFormattedDecimal(order?.payment?.final_charge?.toDouble() ?: 0.0)} ${getString(R.string.currency)}"
        requireView().findViewById<TextView>(R.id.tvTotal).text =  "${getFormattedDecimal(order?.payment?.final_charge?.toDouble() ?: 0.0)} ${getString(R.string.currency)}"
    }

    private fun openRatingFragment() {
        // Pops the "backstack" entry and everything above it, so re-adding under that name keeps
        // only one such entry.
        fragmentManager?.popBackStack("backstack", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val ratingFragment = RatingFragment()
        val bundle = Bundle()
        bundle.putString(ORDER, Gson().toJson(order))
        ratingFragment.arguments = bundle
        fragmentManager?.beginTransaction()?.add(R.id.container, ratingFragment)
            ?.addToBackStack("backstack")
            ?.commit()
    }

    private fun getFormattedDecimal(num: Double): String {
        // Locale.US keeps a dot separator, so 12.5 becomes "12.50" on every device.
        return String.format(Locale.US, "%.2f", num)
    }
}
