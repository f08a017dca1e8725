/*
 * Binds each passenger certificate of a trip to a row showing name, seat, ID number and contact. A
 * status icon on the row is chosen from the certificate's tripStatus.
 */
package com.telrorex.hhcx.adapter.flight

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.user.CertificateInfo

class TripDetailPassengerAdapter(data : ArrayList<CertificateInfo>) : BaseQuickAdapter<CertificateInfo, BaseViewHolder>(R.layout.item_trip_detail_passenger, data) {
    override fun convert(helper: BaseViewHolder, item: CertificateInfo) {
        helper.itemView.findViewById<TextView>(R.id.name).text = item.passengerInfo?.realname
        helper.itemView.findViewById<TextView>(R.id.seat_no).text = "座位号：${item.seat_number}"
        helper.itemView.findViewById<TextView>(R.id.id_no).text = item.passengerInfo?.id_number
        helper.itemView.findViewById<TextView>(R.id.phone).text = item.passengerInfo?.contact
        helper.itemView.findViewById<ImageView>(R.id.status_iv).apply {
            // A tripStatus of "1" sets the already_trip image and "2" sets the not_trip image, and
            // both make the icon visible. Any other value, null included, makes it GONE so it
            // takes no space. Because every branch sets the visibility, a recycled row never keeps
            // the icon state of an earlier item.
            visibility = when(item.tripStatus){
                "1" -> {
                    setImageResource(R.mipmap.already_trip)
                    View.VISIBLE
                }
                "2" -> {
                    setImageResource(R.mipmap.not_trip)
                    View.VISIBLE
                }
                else ->  View.GONE
            }
        }
    }
}
