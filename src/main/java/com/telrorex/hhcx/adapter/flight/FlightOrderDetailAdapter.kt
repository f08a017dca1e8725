/*
 * Binds each segment of one order: its cities, departure time, an aircraft line and a passenger
 * count, with the count and the order status fixed for the whole list by the constructor.
 */
package com.telrorex.hhcx.adapter.flight

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.user.OrderSegmentInfo

class FlightOrderDetailAdapter(data: ArrayList<OrderSegmentInfo>?, private val passengerNum: String, private val status: Int=0) : BaseQuickAdapter<OrderSegmentInfo, BaseViewHolder>(R.layout.item_order_detail_flight, data) {

    override fun convert(helper: BaseViewHolder, item: OrderSegmentInfo) {
        helper.itemView.findViewById<TextView>(R.id.dpt_city).text=item.departure_airport?.city
        // Manufacturer name, year and model are joined by "\r"; with no aircraftData the text is
        // empty.
        helper.itemView.findViewById<TextView>(R.id.flight).text=if(item.aircraftData==null) "" else "${item.aircraftData.manufacture_name}\r${item.aircraftData.year}\r${item.aircraftData.model}"
        helper.itemView.findViewById<TextView>(R.id.arr_city).text=item.destination_airport?.city
        helper.itemView.findViewById<TextView>(R.id.person).text="·${passengerNum}人"
        helper.itemView.findViewById<TextView>(R.id.dpt_date).text=item.departure_time
        // The arrow shows only at status 60 or 70, so the default of 0 hides it.
        helper.itemView.findViewById<ImageView>(R.id.arr).visibility=if(status==60||status==70) View.VISIBLE else View.GONE
    }
}
