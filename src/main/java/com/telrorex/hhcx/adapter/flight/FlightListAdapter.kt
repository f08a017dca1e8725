/*
 * Binds one flight per row: departure date, weekday, time range, cities, aircraft model and
 * remaining seats. A list-wide cover flag, changed through setCover, decides whether all seven of
 * these text fields are blurred or drawn plainly. Because rows are recycled, each bind either
 * applies or clears the blur, so no row keeps a stale state.
 */
package com.telrorex.hhcx.adapter.flight

import android.graphics.BlurMaskFilter
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.flight.FlightInfo
import com.telrorex.hhcx.utils.StringUtils

class FlightListAdapter(data: MutableList<FlightInfo>?) : BaseQuickAdapter<FlightInfo, BaseViewHolder>(R.layout.item_flight_list, data) {
    /**
     * Setting this field directly changes nothing on screen until the next bind; setCover also
     * rebinds every row.
     */
    var isShowCover = false
    fun setCover(isShowCover: Boolean) {
        this.isShowCover = isShowCover
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: FlightInfo) {
        helper.itemView.findViewById<TextView>(R.id.dpt_date).text = StringUtils.getDate(item.departure_time ?: "")
        // The weekday is parsed with the pattern yyyy-MM-dd HH:mm:ss, so departure_time is
        // expected in that form; a null time leaves the label empty instead of calling getWeek.
        helper.itemView.findViewById<TextView>(R.id.dpt_week).text = item.departure_time?.let { StringUtils.getWeek(it, pattern = "yyyy-MM-dd HH:mm:ss") }
        // Shows the departure and arrival clock times joined by "\r-\r"; a null time is passed on
        // as an empty string.
        helper.itemView.findViewById<TextView>(R.id.fly_time).text = StringUtils.getTime(item.departure_time ?: "") + "\r-\r" + StringUtils.getTime(item.destination_time ?: "")
        helper.itemView.findViewById<TextView>(R.id.dpt_city).text = item.departure_airport_city
        helper.itemView.findViewById<TextView>(R.id.arr_city).text = item.destination_airport_city
        helper.itemView.findViewById<TextView>(R.id.plane_name).text = item.model
        helper.itemView.findViewById<TextView>(R.id.seat_num).text ="${item.remainder_num}"
        // Fewer than 5 remaining seats, including a null count taken as 0, picks color_F12F23; 5
        // or more picks color_14151A.
        helper.itemView.findViewById<TextView>(R.id.seat_num).setTextColor(ContextCompat.getColor(mContext, if ((item.remainder_num ?: 0) < 5) R.color.color_F12F23 else R.color.color_14151A))
        if (isShowCover) {
            // One filter with radius 15 is shared by all seven views of the row.
            val blurMaskFilter = BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)
            // BlurMaskFilter is not drawn with hardware acceleration, so each view gets a software
            // layer before its paint is changed.
            helper.itemView.findViewById<TextView>(R.id.dpt_date).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            helper.itemView.findViewById<TextView>(R.id.dpt_date).paint.maskFilter = blurMaskFilter
            helper.itemView.findViewById<TextView>(R.id.dpt_week).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            helper.itemView.findViewById<TextView>(R.id.dpt_week).paint.maskFilter = blurMaskFilter
            helper.itemView.findViewById<TextView>(R.id.fly_time).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            helper.itemView.findViewById<TextView>(R.id.fly_time).paint.maskFilter = blurMaskFilter
            helper.itemView.findViewById<TextView>(R.id.dpt_city).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            helper.itemView.findViewById<TextView>(R.id.dpt_city).paint.maskFilter = blurMaskFilter
            helper.itemView.findViewById<TextView>(R.id.arr_city).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            helper.itemView.findViewById<TextView>(R.id.arr_city).paint.maskFilter = blurMaskFilter
            helper.itemView.findViewById<TextView>(R.id.plane_name).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            helper.itemView.findViewById<TextView>(R.id.plane_name).paint.maskFilter = blurMaskFilter
            helper.itemView.findViewById<TextView>(R.id.seat_num).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            helper.itemView.findViewById<TextView>(R.id.seat_num).paint.maskFilter = blurMaskFilter
        } else {
            // Without the cover the filter and the layer are cleared, so a row blurred before is
            // shown plainly.
            for (id in intArrayOf(R.id.dpt_date, R.id.dpt_week, R.id.fly_time, R.id.dpt_city, R.id.arr_city, R.id.plane_name, R.id.seat_num)) {
                // Layer and filter are reset on the same seven ids that are blurred above.
                helper.itemView.findViewById<TextView>(id).setLayerType(View.LAYER_TYPE_NONE, null)
                helper.itemView.findViewById<TextView>(id).paint.maskFilter = null
            }
        }
    }
}
