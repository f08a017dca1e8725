/*
 * Binds each order segment into a detailed trip row showing the segment number, aircraft, airports
 * and cities, times, duration, passengers, ground contacts and navigation places. A nested
 * TripAircrewAdapter with its own LinearLayoutManager is created on every bind to list the
 * segment's crew. A non-empty passengerStr passed to the constructor replaces the per-segment
 * passenger list in every row. Every text field is written on each bind, either with a value or
 * with an empty or null value, so recycled rows never keep old content.
 */
package com.telrorex.hhcx.adapter.trip

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.user.OrderSegmentInfo

class TripDetailSegmentAdapter(data: ArrayList<OrderSegmentInfo>, private val passengerStr: String) :
    BaseQuickAdapter<OrderSegmentInfo, BaseViewHolder>(R.layout.item_trip_segment, data) {

    override fun convert(helper: BaseViewHolder, item: OrderSegmentInfo) = with(helper.itemView) {
        // The position is zero-based, so the first row reads "航段" followed by 1.
        findViewById<TextView>(R.id.seg_no).text = "航段\r${helper.absoluteAdapterPosition + 1}"
        findViewById<TextView>(R.id.model).text = item?.aircraftData?.model
        findViewById<TextView>(R.id.register_no).text = item?.aircraftData?.aircraft_code
        // A new adapter is built for every bind, and a null crew list becomes an empty one, which
        // shows no crew rows.
        val aircrewAdapter = TripAircrewAdapter(item?.aircrew ?: arrayListOf())
        findViewById<RecyclerView>(R.id.aircrew_rv).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.aircrew_rv).adapter = aircrewAdapter
        findViewById<TextView>(R.id.dpt_code).text = item?.departure_airport?.code
        findViewById<TextView>(R.id.arr_code).text = item?.destination_airport?.code
        findViewById<TextView>(R.id.dpt_city).text = item?.departure_airport?.city
        findViewById<TextView>(R.id.arr_city).text = item?.destination_airport?.city
        // Prefer the actual time, then the take/arrival time, then the scheduled time
        val dptTime = if (item?.actual_time_departure.isNullOrEmpty()) {
            if (item?.take_time.isNullOrEmpty()) {
                item?.departure_time
            } else item?.take_time
        } else item?.actual_time_departure
        val arrTime = if (item?.actual_time_destination.isNullOrEmpty()) {
            if (item?.arrival_time.isNullOrEmpty()) {
                item?.destination_time
            } else item?.arrival_time
        } else item?.actual_time_destination
        // Drop the trailing seconds and put the date and time on separate lines
        val dptTimeLength = dptTime?.length ?: 0
        // Strings of three characters or fewer, and null, clear the text, so a recycled row does
        // not show another segment's time.
        findViewById<TextView>(R.id.dpt_time).text = if (dptTimeLength > 3)
            "${dptTime?.substring(0, dptTimeLength - 3)?.replace("-",".")?.replace(" ", "\n")}" else ""
        // Elvis binds tighter than the comparison, so this reads as (length or 0) > 3, the same
        // test as for departure; "yyyy-MM-dd HH:mm:ss" becomes "yyyy.MM.dd" and "HH:mm" on two
        // lines.
        findViewById<TextView>(R.id.arr_time).text = if (arrTime?.length ?: 0 > 3)
            "${arrTime?.substring(0, arrTime!!.length - 3)?.replace("-",".")?.replace(" ", "\n")}" else ""
        // The duration value is shown with an hours suffix and no unit conversion.
        findViewById<TextView>(R.id.duration).text = "${item?.flight_duration}小时"
        // A caller-supplied passenger string wins over the segment's own passengers and always
        // shows the group.
        if (passengerStr.isNotEmpty()) {
            findViewById<TextView>(R.id.passenger).text = passengerStr
            findViewById<Group>(R.id.passenger_group).visibility = View.VISIBLE
        } else {
            // A null or empty list hides the whole passenger group and clears its text.
            if (item?.passengers.isNullOrEmpty()) {
                findViewById<TextView>(R.id.passenger).text = ""
                findViewById<Group>(R.id.passenger_group).visibility = View.GONE
            } else {
                findViewById<Group>(R.id.passenger_group).visibility = View.VISIBLE
                // For passengers A and B this builds "1.A", a newline, then "2.B".
                val buffer = StringBuffer()
                for (i in item.passengers!!.indices) {
                    buffer.append("${i + 1}.${item?.passengers?.get(i)?.name}")
                    // A newline goes only between entries, so the text has no trailing blank line.
                    if (i != (item?.passengers?.size)!! - 1) {
                        buffer.append("\n")
                    }
                }
                findViewById<TextView>(R.id.passenger).text = buffer
            }
        }
        // Spaces in the contact string become line breaks so each part sits on its own line.
        findViewById<TextView>(R.id.dpt_ground).text = item?.place_departure_contact?.replace(
            " ",
            "\n"
        )
        findViewById<TextView>(R.id.arr_ground).text =
            item?.place_destination_contact?.replace(" ", "\n")
        findViewById<TextView>(R.id.dpt_navigation).text = item?.place_departure
        findViewById<TextView>(R.id.arr_navigation).text = item?.place_destination
    }
}
