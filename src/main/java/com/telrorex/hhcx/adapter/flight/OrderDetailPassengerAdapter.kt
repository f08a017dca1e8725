/*
 * Binds each passenger certificate in an order to one list row that shows the passenger's real
 * name, seat number, ID number and contact.
 */
package com.telrorex.hhcx.adapter.flight

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.user.CertificateInfo

class OrderDetailPassengerAdapter(data : ArrayList<CertificateInfo>?) : BaseQuickAdapter<CertificateInfo, BaseViewHolder>(R.layout.item_order_detail_passenger, data) {
    override fun convert(helper: BaseViewHolder, item: CertificateInfo) {
        helper.itemView.findViewById<TextView>(R.id.name).text = item.passengerInfo?.realname
        // A null seat_number is written out as the text "null". The three passengerInfo fields
        // instead show empty text when passengerInfo is null.
        helper.itemView.findViewById<TextView>(R.id.seat_no).text = "座位号：${item.seat_number}"
        helper.itemView.findViewById<TextView>(R.id.id_no).text = item.passengerInfo?.id_number
        helper.itemView.findViewById<TextView>(R.id.phone).text = item.passengerInfo?.contact
    }
}
