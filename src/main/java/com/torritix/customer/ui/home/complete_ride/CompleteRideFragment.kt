/*
 * Shows the fare summary for a finished ride and then hands the same order on to the rating
 * screen. onViewCreated parses the order once into a field and fills the category, brand and
 * amount views. It then shows either a minimum-fare view or an itemized breakdown. Each amount is
 * printed as the currency string, a space and a two-decimal figure, and a missing value prints as
 * 0.00.
 */
package com.torritix.customer.ui.home.complete_ride

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

import com.torritix.customer.R
import com.torritix.customer.ui.home.rating.RatingFragment
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.constants.ORDER
import com.google.gson.Gson

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class CompleteRideFragment : Fragment() {
    private var orderJson=""
    private var order: Order? = null
    /**
     * Starts true, so the first tap on the description shows the breakdown, and each later tap
     * flips it back and forth.
     */
    private var isBreakdownHidden = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ride_complete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orderJson =arguments?.getString(ORDER)?: ""
        // A missing "order" argument leaves order null, and every field below reads it through
        // safe calls; a missing amount shows as 0.00.
        order = Gson().fromJson(arguments?.getString(ORDER), Order::class.java)

        setListener()
        // GONE, unlike INVISIBLE, also frees the space the breakdown takes in the layout.
        requireView().findViewById<TextView>(R.id.tvDesc).setOnClickListener {
            if(isBreakdownHidden) {
                requireView().findViewById<LinearLayout>(R.id.ll_breakdown_invoice).visibility =
                    View.VISIBLE
                isBreakdownHidden=false
            }else{
                requireView().findViewById<LinearLayout>(R.id.ll_breakdown_invoice).visibility =
                    View.GONE
                isBreakdownHidden=true
            }
        }

        requireView().findViewById<TextView>(R.id.tvCatName).text =
            order?.brand?.category_name
        requireView().findViewById<TextView>(R.id.tvBrand).text =
            order?.brand?.brand_name

        // Locale.US keeps the decimal separator a dot on any device, and the pattern gives exactly
        // two decimals with at least one integer digit, so 5 prints as 5.00 and 0.456 as 0.46.
        val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))

        requireView().findViewById<LinearLayout>(R.id.sub_total_ll).visibility=View.GONE

        // When the final charge equals the minimum fare, only the minimum amount is shown
        if (order?.payment?.minimum_fare==order?.payment?.final_charge?.toDouble()){
            // Both sides of the comparison above are nullable, so a payment with neither value
            // also takes this minimum-fare branch.
            requireView().findViewById<TextView>(R.id.min_fare_apply).visibility=View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.minimum_amount_ll).visibility=View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_show_all).visibility=View.GONE
        }else {
            // Here the base, time and distance charges are each printed and then summed into the
            // normal fare, followed by the admin, waiting and coupon rows.
            requireView().findViewById<TextView>(R.id.tv_base_fare).text =
                resources.getString(R.string.currency) + " " +
                        df.format(order?.payment?.product_alpha_charge ?: 0.0)

            requireView().findViewById<TextView>(R.id.tv_time).text =
                getString(R.string.time) + " (${df.format(order?.payment?.order_time ?: 0.0)} min)"

            // Minutes are multiplied by the per-hour charge as coded: 12 minutes at 30 gives
            // 360.00. A null time leaves the value null, so the row shows 0.00, while a null rate
            // counts as zero.
            val orderTimePrice = order?.payment?.order_time?.let {
                (it * (order?.payment?.product_per_hr_charge?.toDouble() ?: 0.0))
            }
            requireView().findViewById<TextView>(R.id.tv_time_fare).text =
                resources.getString(R.string.currency) + " " +
                        df.format(orderTimePrice ?: 0.0)

            requireView().findViewById<TextView>(R.id.tv_distance).text =
                getString(R.string.distance) + " (${df.format(order?.payment?.order_distance?.toDouble() ?: 0.0)} KM)"

            // Works like the time cost: 4.5 km at a distance charge of 10 gives 45.00.
            val orderDistancePrice =
                order?.payment?.order_distance?.toDouble()?.let {
                    it * (order?.payment?.product_per_distance_charge?.toDouble() ?: 0.0)
                }

            requireView().findViewById<TextView>(R.id.tv_diatance_fare).text =
                resources.getString(R.string.currency) + " " +
                        df.format(orderDistancePrice ?: 0.0)

            // The sum exists only when the base charge is present, so a null base shows 0.00 even
            // if time and distance cost something. For example, 50 + 360 + 45 gives 455.00.
            val total = order?.payment?.product_alpha_charge?.let {
                it + (orderTimePrice ?: 0.0) +
                        (orderDistancePrice ?: 0.0)
            }
            requireView().findViewById<TextView>(R.id.tv_normal_fare).text =
                resources.getString(R.string.currency) + " " +
                        df.format(total ?: 0.0)

            requireView().findViewById<TextView>(R.id.tv_sub_total_fare).text =
                resources.getString(R.string.currency) + " " +
                        df.format(order?.payment?.admin_charge?.toDouble() ?: 0.0)

            requireView().findViewById<TextView>(R.id.tv_waiting_charges).text =
                resources.getString(R.string.currency) + " " +
                        df.format(order?.payment?.waiting_charges ?: 0.0)

            // The discount row shows only for a positive discount. A null, zero or negative
            // discount hides it.
            if (order?.payment?.coupon_discount!=null) {
                if ((order?.payment?.coupon_discount?.toDouble() ?: 0.0) > 0) {
                    requireView().findViewById<LinearLayout>(R.id.ll_dis).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_dis).visibility = View.GONE
                }
            }else{
                requireView().findViewById<LinearLayout>(R.id.ll_dis).visibility = View.GONE
            }

            requireView().findViewById<TextView>(R.id.tv_booking_fare).text =
                resources.getString(R.string.currency) + " " +
                        order?.payment?.coupon_discount
        }

        // These rows are filled on both paths, so the minimum amount and the final charge always
        // carry text, whichever rows are visible.
        requireView().findViewById<TextView>(R.id.tv_minumum_amount).text =
            resources.getString(R.string.currency) + " " +
                    df.format(order?.payment?.minimum_fare ?: 0.0)


        requireView().findViewById<TextView>(R.id.tv_total_charge).text =
            resources.getString(R.string.currency) + " " +
                    df.format(order?.payment?.final_charge?.toDouble() ?: 0.0)

        // tvAmount repeats the same final charge that the total row shows.
        requireView().findViewById<TextView>(R.id.tvAmount).text =
            resources.getString(R.string.currency) + " " +
                    df.format(order?.payment?.final_charge?.toDouble() ?: 0.0)
    }

    private fun getFormattedDecimal(num: Double): String {
        return String.format(Locale.US, "%.2f", num)
    }

    private fun setListener() {
        requireView().findViewById<TextView>(R.id.tvCompleteRide)
            .setOnClickListener {
                openRatingFragment()
            }
    }

    private fun openRatingFragment() {
        val fragment = RatingFragment()
        val bundle = Bundle()
        bundle.putString(ORDER, Gson().toJson(order))
        fragment.arguments = bundle
        // add, rather than replace, keeps this fragment underneath the rating screen, and the back
        // stack entry lets back return here. When fragmentManager is null, the tap does nothing.
        fragmentManager?.beginTransaction()
            ?.add(R.id.container, fragment)
            ?.addToBackStack("backstack")
            ?.commit()
    }
}
