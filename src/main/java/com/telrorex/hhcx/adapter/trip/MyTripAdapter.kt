/*
 * Binds each TripInfo into an item_my_trip card for a BaseQuickAdapter list. Status "10" shows a
 * compact sub layout with a nested TripSegmentAdapter, and every other status fills the main card.
 * Within the main card, statuses "-20", "-15" and "-10" get a greyed, reduced cancel style.
 * Departure and arrival times fall back from actual to planned to the first segment's times, and
 * they also drive the date, time and "+N" day labels. The externally set isStarted and the
 * constructor flag isDialog change what is shown, and taps hand order and flight ids to the two
 * callbacks.
 */
package com.telrorex.hhcx.adapter.trip

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.trip.TripInfo
import com.telrorex.hhcx.utils.DateUtils
import com.telrorex.hhcx.utils.StringUtils
import kotlinx.android.synthetic.main.item_my_trip.view.*
import java.text.SimpleDateFormat

/**
 * Both callbacks receive the order id first and the flight id second, with an empty string for
 * either when null; isDialog defaults to false and hides the order and click groups.
 */
class MyTripAdapter(data: ArrayList<TripInfo>, val onPassengerClick: (orderId: String, flightId: String) -> Unit, val onViewClick: (orderId: String, flightId: String) -> Unit, val isDialog: Boolean = false): BaseQuickAdapter<TripInfo, BaseViewHolder>(R.layout.item_my_trip, data) {

    /**
     * Read on every bind, so rows already bound keep their old location label until they are
     * rebound.
     */
    var isStarted = false

    override fun convert(helper: BaseViewHolder, item: TripInfo) {
        // Rows are recycled, so each branch sets main_layout, sub_layout and cancel_text
        // visibility explicitly; otherwise state from the other branch would stay on a reused
        // view.
        if (item.status == "10") {
            helper.itemView.main_layout.visibility = View.GONE
            helper.itemView.sub_layout.visibility = View.VISIBLE
            helper.itemView.cancel_text.visibility = View.GONE
            helper.itemView.sub_order_no.text = item.order_id
            // A new nested adapter and layout manager are created on each bind of a status "10"
            // row.
            val subAdapter = TripSegmentAdapter(item.segment_list)
            helper.itemView.sub_rv.layoutManager = LinearLayoutManager(mContext)
            helper.itemView.sub_rv.adapter = subAdapter

        } else {
            helper.itemView.main_layout.visibility = View.VISIBLE
            helper.itemView.sub_layout.visibility = View.GONE
            helper.itemView.order_group.visibility = if (isDialog) View.GONE else View.VISIBLE
            //取消的航班
            if (item.status == "-20" || item.status == "-15" || item.status == "-10") {
                helper.itemView.cancel_text.visibility = View.VISIBLE
                helper.itemView.cancel_text.text =
                    if (item.status == "-15") "您取消的航班" else "被取消的航班"
                helper.itemView.cancel_reason.text = when (item.status){
                    "-15" -> "您取消的航班"
                    "-10" -> item.after_sale?.fail_reservation_reason
                    else -> item.after_sale?.close_reason
                }
                helper.itemView.cancel_reason.visibility = View.VISIBLE
                helper.itemView.airline_group.visibility = View.GONE
                helper.itemView.board_group.visibility = View.GONE
                helper.itemView.click_group.visibility = View.GONE
                // Colours, backgrounds and point icons are set in both branches so a recycled row
                // never keeps the other style.
                helper.itemView.main_layout.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.white
                    )
                )
                helper.itemView.plan.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_5A5F6D
                    )
                )
                helper.itemView.plan.setBackgroundResource(R.drawable.bg_null_1_5a5f6d_0)
                helper.itemView.left_point.setImageResource(R.mipmap.left_point_black)
                helper.itemView.right_point.setImageResource(R.mipmap.right_point_black)
            } else { //普通航班
                helper.itemView.cancel_text.visibility = View.GONE
                helper.itemView.cancel_reason.visibility = View.GONE
                helper.itemView.airline_group.visibility = View.VISIBLE
                helper.itemView.board_group.visibility = View.VISIBLE
                //弹窗中隐藏点击组
                helper.itemView.click_group.visibility = if (isDialog) View.GONE else View.VISIBLE
                helper.itemView.main_layout.setBackgroundResource(R.drawable.bg_f2ffff_fbffff_0)
                helper.itemView.plan.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_01C3C3
                    )
                )
                helper.itemView.plan.setBackgroundResource(R.drawable.bg_null_1_01c2c3_0)
                helper.itemView.left_point.setImageResource(R.mipmap.left_point)
                helper.itemView.right_point.setImageResource(R.mipmap.right_point)
            }
            helper.itemView.order_no.text = "订单号：${item.order_id}"
            helper.itemView.airline.text = item.airline
            helper.itemView.airline.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(mContext, if (item.type=="2") R.mipmap.shared else R.mipmap.charter
                ), null, null, null
            )
            helper.itemView.left_time.text = item.time_to_departure
            // Airports come from the first segment only; a null segment_list leaves the text null.
            helper.itemView.dpt_airport.text = item.segment_list?.get(0)?.departure_airport?.name
            helper.itemView.arr_airport.text = item.segment_list?.get(0)?.destination_airport?.name

            //起飞时间与到达时间
            val actualDpt = item.actual_time_departure
            val actualArr = item.actual_time_destination
            val plannedDpt = item.take_time
            val plannedArr = item.arrival_time
            // plan_group shows only when both actual and planned departure are empty, and
            // airplane_img is then hidden; INVISIBLE keeps their layout space.
            helper.itemView.plan_group.visibility =
                if (actualDpt.isNullOrEmpty() && plannedDpt.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
            helper.itemView.airplane_img.visibility =
                if (actualDpt.isNullOrEmpty() && plannedDpt.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            // Example: actual departure "" and planned departure non-empty picks the planned
            // value. If both are empty, the first segment's departure_time is used. Arrival
            // follows the same order.
            val dpTime: String? =
                if (!actualDpt.isNullOrEmpty()) actualDpt else if (!plannedDpt.isNullOrEmpty()) plannedDpt else item.segment_list?.get(
                    0
                )?.departure_time
            val arTime: String? =
                if (!actualArr.isNullOrEmpty()) actualArr else if (!plannedArr.isNullOrEmpty()) plannedArr else item.segment_list?.get(
                    0
                )?.destination_time
            helper.itemView.dpt_time.text = StringUtils.getTime(dpTime ?: "")
            helper.itemView.arr_time.text = StringUtils.getTime(arTime ?: "")
            //跨天数
            if (!dpTime.isNullOrEmpty() && dpTime.contains(" ") && !arTime.isNullOrEmpty() && arTime.contains(
                    " "
                )
            ) {
                val adday = DateUtils.getDayDistance(
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dpTime!!),
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(arTime!!)
                )
                helper.itemView.plus1.text = "+$adday"
                // The "+N" label shows only for a positive day distance; zero or negative hides
                // it.
                helper.itemView.plus1.visibility = if (adday > 0) View.VISIBLE else View.GONE
            } else {
                helper.itemView.plus1.visibility = View.GONE
            }
            helper.itemView.dpt_date.text = StringUtils.getDate(dpTime ?: "")
            helper.itemView.arr_date.text = StringUtils.getDate(arTime ?: "")

            helper.itemView.model.text = item.aircraftData?.model

            //显示剩余时间时都显示出发地点
            if (isStarted && !(item.time_to_departure?.contains("剩余") == true)) {
                helper.itemView.gate_text.text = "抵达地点"
                helper.itemView.gate.text =
                    if (item.place_destination.isNullOrEmpty()) item.destination_terminal_name else item.place_destination
            } else {
                helper.itemView.gate_text.text = "出发地点"
                helper.itemView.gate.text =
                    if (item.place_departure.isNullOrEmpty()) item.departure_terminal_name else item.place_departure
            }
            helper.itemView.board_time.text = StringUtils.getTime(item.plan_start_time ?: "")

            /**
             * item的点击事件
             */
            helper.itemView.view_passenger.text =  if (item.type == "2")mContext.getString(R.string.view_passenger) else ""
            // Listeners are reattached on each bind so they capture the current item rather than
            // one from a recycled row.
            helper.itemView.view_passenger.setOnClickListener {
                onPassengerClick(item.order_id?:"", item.flight_id?:"")
            }

            helper.itemView.view_trip.setOnClickListener {
                onViewClick(item.order_id?:"", item.flight_id?:"")
            }
        }
    }
}
