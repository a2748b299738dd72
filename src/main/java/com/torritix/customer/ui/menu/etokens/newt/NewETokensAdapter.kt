/*
 * Shows a list of companies in a RecyclerView, one row each, with name, rounded image and
 * service-days text; a null list is shown as no rows. Taps on a row's offers view reach the one
 * listener currently set, as the row's adapter position, and the owner maps that position back
 * into its own list. The adapter reads the list it was given, so changes to that list show only
 * after the owner notifies it.
 */
package com.torritix.customer.ui.menu.etokens.newt

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.torritix.customer.R
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.Company
import com.torritix.utilities.Utils
import kotlinx.android.synthetic.main.item_new_etoken.view.*

class NewETokensAdapter(private val companiesList: ArrayList<Company>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Null until setOnItemClickedListener is called; taps before then are dropped, and a later
    // call replaces the earlier listener.
    private var listener: OnCompanySelectedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_new_etoken, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so no row is bound from it.
        return companiesList?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only this adapter's ViewHolder is created in onCreateViewHolder, so the cast holds for
        // every holder bound here.
        val viewHolder = holder as ViewHolder
        viewHolder.onBind(companiesList?.get(position))
    }

    fun setOnItemClickedListener(listener: OnCompanySelectedListener) {
        this@NewETokensAdapter.listener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The click listener is set once per holder and reads adapterPosition at tap time, so it
         * reports the right row after the holder is recycled and rebound.
         */
        init {
            itemView.tvViewOffers?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A tap between a refresh and the next layout has no position yet.
                    if (adapterPosition != RecyclerView.NO_POSITION) listener?.onCompanySelected(adapterPosition)
                }
            })
        }
        fun onBind(company: Company?) {
            itemView.tvBrandName?.text = company?.name
            // The corner radius is Utils.dpToPx applied to 6. Without a context it falls back to
            // the raw value 6.
            val options: RequestOptions = RequestOptions().transforms(
                RoundedCorners(
                    itemView.context?.run {
                        Utils.dpToPx(
                            this,
                            6
                        )
                    } ?: 6
                )
            )
            // Image loading is skipped when the row has no context, leaving whatever image the
            // view already shows.
            itemView.context?.let {
                Glide.with(it)
                    .load(company?.image_url)
                    .apply(options).into(itemView.ivBrand)
            }
            // The same days text is sent to the purchase screen by the fragment, so both come from
            // one helper.
            itemView.tvDays.text = AppUtils.getServiceDaysString(company)
        }
    }

    interface OnCompanySelectedListener{
        fun onCompanySelected(position: Int)
    }

}
