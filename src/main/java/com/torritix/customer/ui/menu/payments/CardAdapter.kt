/*
 * Binds saved cards into list rows, showing a masked number with the last four digits, the holder
 * name and the expiry. Taps on the delete icon and on the checkbox are forwarded with the row
 * position to the OnClickDelete owner. The checkbox state is taken from each card's isSelected. To
 * change the selection shown, the owner has to update the model and notify the adapter.
 */
package com.torritix.customer.ui.menu.payments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torritix.customer.R
import com.torritix.customer.webservices.models.CardModel

class CardAdapter(
    val cardList: ArrayList<CardModel>,
    context: Context,
    val onClickDelete: OnClickDelete
) :
    RecyclerView.Adapter<CardAdapter.ViewHolder>() {

    /**
     * Both callbacks receive the position captured when the row was bound.
     */
    interface OnClickDelete {
        fun onClickDeleteListener(position: Int)
        fun onCardSelected(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.card_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = cardList.size

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val card = cardList[position]
        // e.g. last4 "4242" is shown as "XXXX XXXX XXXX 4242".
        viewHolder.tvCardNum?.text = "XXXX XXXX XXXX ${card.last4}"
        viewHolder.tvCardName?.text = card.card_holder_name
        // Month and year are joined as they are, with no padding, e.g. 7 and 2027 give "7/2027".
        viewHolder.tvCardDate?.text = "${card.exp_month}/${card.exp_year}"
        // Listeners are set again on every bind because holders are recycled across positions.
        viewHolder.ivDeleteCard?.setOnClickListener {
            onClickDelete.onClickDeleteListener(position)
        }
        viewHolder.chkBoxCardNum?.setOnClickListener {
            onClickDelete.onCardSelected(position)
        }
        // A null isSelected counts as unselected. Both branches set the checkbox state, so a
        // recycled row never keeps the previous card's check.
        if (card.isSelected ?: false) {
            viewHolder.chkBoxCardNum?.isChecked = true
        } else {
            viewHolder.chkBoxCardNum?.isChecked = false
        }
    }

    /**
     * Each view is looked up once when the holder is created and reused on every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val chkBoxCardNum = itemView.findViewById<CheckBox>(R.id.chkBoxCardNum)
        val tvCardNum = itemView.findViewById<TextView>(R.id.tvCardNum)
        val tvCardName = itemView.findViewById<TextView>(R.id.tvCardName)
        val tvCardDate = itemView.findViewById<TextView>(R.id.tvCardDate)
        var ivDeleteCard = itemView.findViewById<ImageView>(R.id.ivDeleteCard)
    }

}
