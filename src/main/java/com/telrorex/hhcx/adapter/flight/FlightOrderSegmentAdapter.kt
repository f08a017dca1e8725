/*
 * Binds each flight order segment to one list row that shows its departure city, arrival city and
 * departure time, plus a passenger count that is the same on every row.
 */
package com.telrorex.hhcx.adapter.flight

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.user.OrderSegmentInfo

class FlightOrderSegmentAdapter(
    data: ArrayList<OrderSegmentInfo>?,
    val passengerNum: String
) :
    BaseQuickAdapter<OrderSegmentInfo, BaseViewHolder>(R.layout.item_flight_order_seg, data) {
    override fun convert(helper: BaseViewHolder, item: OrderSegmentInfo) {
        helper.itemView.findViewById<TextView>(R.id.dpt_city).text = item.departure_airport?.city
        helper.itemView.findViewById<TextView>(R.id.arr_city).text = item.destination_airport?.city
        // passengerNum is fixed when the adapter is built, so every segment row repeats the same
        // count after a middle dot; for example, "3" shows as "·3人".
        helper.itemView.findViewById<TextView>(R.id.person).text =
            "\u00B7${passengerNum}人"
        helper.itemView.findViewById<TextView>(R.id.dpt_date).text = item.departure_time
    }

}
