/*
 * Binds a list of coupons into RecyclerView rows, each showing the code, an offer line built from
 * the coupon type, and an expiry date from the top-level formatter below. A tap on a row passes
 * that row's CouponsItem to the PromoCodeInterface listener. The adapter keeps the caller's list
 * object itself, so rows follow its contents whenever the adapter rebinds. When type is "home",
 * every row hides its apply label.
 */
package com.torritix.customer.ui.home.promocodes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torritix.customer.R
import com.torritix.customer.utils.COUPEN_TYPE
import com.torritix.customer.webservices.models.promocodes.CouponsItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class PromoCodeAdapter(
        private var list: ArrayList<CouponsItem>,
        private var listener: PromoCodeInterface,
        var type: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        // The parent is passed so the row's layout params apply, and attachToRoot is false because
        // RecyclerView adds the row itself.
        return PromoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_promocodes, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only PromoViewHolder is ever created, so this branch always matches.
        when (holder) {
            is PromoViewHolder -> {
                holder.onBind(list[position])
            }
        }
    }

    inner class PromoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The listener is set once per holder and reads the position at click time, because a
         * recycled holder shows different items over its life.
         */
        init {
            itemView.setOnClickListener {
                listener.selectedPromoCode(list[adapterPosition])
            }
        }

        fun onBind(data: CouponsItem) {

            itemView.findViewById<TextView>(R.id.tvPromoCode).text = data.coupon.code

            // Visibility is only ever set to GONE here; since type is fixed for the adapter's
            // lifetime, all rows agree.
            if (type == "home") {
                itemView.findViewById<TextView>(R.id.tvApply).visibility = View.GONE
            }
            // Coupon types other than VALUE and PERCENTAGE leave tvMax and tvPromoName untouched.
            when (data.coupon_type) {

                COUPEN_TYPE.VALUE -> {
                    itemView.findViewById<TextView>(R.id.tvMax).visibility = View.GONE
                    // For amount_value 50 and minimum_value 200 this yields "<get> <currency> 50
                    // <offFor> 200<currency>", with no space before the last currency.
                    itemView.findViewById<TextView>(R.id.tvPromoName).text =
                            String.format("%s", itemView.context.getString(R.string.get) + " " + itemView.context.getString(R.string.currency) + " " + data.coupon.amount_value + " " + itemView.context.getString(R.string.offFor) + " " + data.coupon.minimum_value + itemView.context.getString(
                                    R.string.currency
                            ))
                }
                COUPEN_TYPE.PERCENTAGE -> {
                    // Shown explicitly because a recycled row may have had tvMax hidden by the
                    // VALUE branch.
                    itemView.findViewById<TextView>(R.id.tvMax).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvMax).text =
                            itemView.context.getString(R.string.tv_max_dis) + " " + data.coupon.maximum_discount + itemView.context.getString(R.string.currency)
                    // For amount_value 10 and minimum_value 200 this yields "<get> 10% <offFor>
                    // 200<currency>".
                    itemView.findViewById<TextView>(R.id.tvPromoName).text =
                            String.format("%s", itemView.context.getString(R.string.get) + " " + data.coupon.amount_value +
                                    "% " + itemView.context.getString(R.string.offFor) + " " + data.coupon.minimum_value + itemView.context.getString(R.string.currency)
                            )
                }
            }
            // A null expires_at becomes "", which fails to parse and formats as "", leaving just
            // the label and a space.
            itemView.findViewById<TextView>(R.id.tvExpires).text =
                    String.format(
                            "%s",
                            itemView.context.getString(R.string.expires) + " " + getFormattedTimeForPromoCodes(data.coupon.expires_at ?: "")
                    )
        }
    }
}

// Converts a UTC timestamp into a local "MMM dd, yyyy" date; returns "" if it can't be parsed.
fun getFormattedTimeForPromoCodes(dateCal: String): String {
    // Example: 20:00 UTC read on a device at UTC+5 falls on the next local calendar day, so the
    // printed date moves forward by one.
    return try {
        var date: Date
        val inputPattern = "yyyy-MM-dd HH:mm:ss"
        val outputPattern = "MMM dd, yyyy"
        // Locale.ENGLISH keeps month abbreviations in English whatever the app language.
        val inputFormat = SimpleDateFormat(inputPattern, Locale.ENGLISH)
        inputFormat.timeZone = TimeZone.getTimeZone("UTC")
        val outputFormat = SimpleDateFormat(outputPattern, Locale.ENGLISH)
        outputFormat.timeZone = TimeZone.getDefault()
        // A string that does not match throws ParseException, which is caught below and turned
        // into "".
        date = inputFormat.parse(dateCal)
        outputFormat.format(date)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}
