/*
 * Binds compact segment rows that show a sequence number plus departure and destination airport
 * names. The number and its divider view appear only when the adapter's list holds more than one
 * segment, so a single-leg trip shows just the route.
 */
package com.telrorex.hhcx.adapter.trip

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.user.OrderSegmentInfo

class TripSegmentAdapter(data: ArrayList<OrderSegmentInfo>?) :
    BaseQuickAdapter<OrderSegmentInfo, BaseViewHolder>(R.layout.item_flight_trip_seg, data) {

    override fun convert(helper: BaseViewHolder, item: OrderSegmentInfo) = with(helper.itemView) {
        // data.size counts the whole list and not this row, so every row of a one-segment trip
        // hides the number.
        findViewById<TextView>(R.id.num).visibility = if (data.size > 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view).visibility = if (data.size > 1) View.VISIBLE else View.GONE
        // The position is zero-based, so the first row shows 1.
        findViewById<TextView>(R.id.num).text = (helper.absoluteAdapterPosition + 1).toString()
        findViewById<TextView>(R.id.dpt_city).text = item?.departure_airport?.name
        findViewById<TextView>(R.id.arr_city).text = item?.destination_airport?.name
    }

}
