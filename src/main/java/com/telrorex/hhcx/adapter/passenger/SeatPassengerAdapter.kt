/*
 * Lists passengers with their seat names and marks one row as chosen with a single-choice icon.
 * The chosen index is kept in mChoose.
 */
package com.telrorex.hhcx.adapter.passenger

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.user.CertificateInfo

class SeatPassengerAdapter(data: ArrayList<CertificateInfo>) : BaseQuickAdapter<CertificateInfo, BaseViewHolder>(R.layout.item_seat_person, data) {
    /**
     * -1 means no row is chosen, since no adapter position equals it.
     */
    var mChoose = -1

    var choose: Int
        get() = mChoose
        set(index) {
            mChoose = index
            // Rebinding every row clears the old mark and draws the new one; writing mChoose
            // directly skips this refresh.
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: CertificateInfo) {
        helper.itemView.findViewById<TextView>(R.id.name).text = item.passengerInfo?.realname
        helper.itemView.findViewById<TextView>(R.id.seat).text = item.seatInfo?.name
        helper.itemView.findViewById<ImageView>(R.id.cb).setImageResource(if (mChoose == helper.absoluteAdapterPosition) R.mipmap.check_single_true else R.mipmap.check_single_false)
    }
}
