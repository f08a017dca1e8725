/*
 * Binds each chosen passenger's name, ID number, contact and seat into a row, and reports taps on
 * the remove icon through onRemoveClick.
 */
package com.telrorex.hhcx.adapter.passenger

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.user.CertificateInfo

/**
 * Chosen passengers for a booking; onRemoveClick receives the row position.
 */
class ReservePassengerAdapter(data: ArrayList<CertificateInfo>, val onRemoveClick:((position: Int)->Unit)) : BaseQuickAdapter<CertificateInfo, BaseViewHolder>(R.layout.item_reserve_passenger, data) {
    override fun convert(helper: BaseViewHolder, item: CertificateInfo) {
        helper.itemView.findViewById<TextView>(R.id.name).text = item.passengerInfo?.realname
        // The seat text is built even when seatInfo is null, but the next line hides it in that
        // case.
        helper.itemView.findViewById<TextView>(R.id.seat_no).text = "座位号：${item.seatInfo?.name}"
        helper.itemView.findViewById<TextView>(R.id.seat_no).visibility = if (item.seatInfo == null) View.GONE else View.VISIBLE
        helper.itemView.findViewById<TextView>(R.id.id_no).text = item.passengerInfo?.id_number
        helper.itemView.findViewById<TextView>(R.id.phone).text = item.passengerInfo?.contact
        helper.itemView.findViewById<ImageView>(R.id.remove).setOnClickListener {
            // The position is read when the tap happens, not at bind time, so it tracks the row
            // after earlier items are removed. RecyclerView can report NO_POSITION (-1) while the
            // row is being removed.
            onRemoveClick(helper.absoluteAdapterPosition)
        }
    }
}
