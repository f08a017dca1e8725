/*
 * Binds one charter trip per row and passes taps on its cities, date or removal icon back to the
 * owner through callbacks that carry the row position read at tap time. The exchange button is
 * handled here instead: it animates the row, swaps the two city strings on the shared
 * CharterTripInfo, then rebinds every row so the new text appears.
 */
package com.telrorex.hhcx.adapter.flight

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.flight.CharterTripInfo
import com.telrorex.hhcx.utils.StringUtils

class CharterSegmentAdapter(data: ArrayList<CharterTripInfo>?, val onCityClick: (position: Int, type: Int) -> Unit, val onDateClick: (position: Int) -> Unit, val onRemoveClick: (position: Int) -> Unit) : BaseQuickAdapter<CharterTripInfo, BaseViewHolder>(R.layout.item_charter_trip, data) {
    override fun convert(helper: BaseViewHolder, item: CharterTripInfo) {
        // Only the text before the first "=" is shown, so "A=B" shows "A" and a bare "=" shows
        // nothing; the swap below treats "=" as an unset city.
        helper.itemView.findViewById<TextView>(R.id.dpt_city).text=item.dptCity.split("=")[0]
        helper.itemView.findViewById<TextView>(R.id.arr_city).text=item.arrCity.split("=")[0]
        helper.itemView.findViewById<TextView>(R.id.dpt_date).text=StringUtils.getDate(item.date)
        helper.itemView.findViewById<TextView>(R.id.week).text=StringUtils.getWeek(item.date)
        helper.itemView.findViewById<TextView>(R.id.no_tv).text=(helper.absoluteAdapterPosition+1).toString()
        // Numbers appear only when there are three or more trips, and removal is hidden at
        // positions 0 and 1, so the first two trips always stay.
        helper.itemView.findViewById<TextView>(R.id.no_tv).visibility=if (data.size > 2) View.VISIBLE else View.GONE
        helper.itemView.findViewById<ImageView>(R.id.remove_trip).visibility=if (helper.absoluteAdapterPosition <= 1) View.GONE else View.VISIBLE
        helper.itemView.findViewById<TextView>(R.id.dpt_city).setOnClickListener {
            // The second argument tells the owner which city was tapped: 0 for departure, 1 for
            // arrival.
            onCityClick(helper.absoluteAdapterPosition, 0)
        }
        helper.itemView.findViewById<TextView>(R.id.arr_city).setOnClickListener {
            onCityClick(helper.absoluteAdapterPosition, 1)
        }
        helper.itemView.findViewById<TextView>(R.id.dpt_date).setOnClickListener {
            onDateClick(helper.absoluteAdapterPosition)
        }
        helper.itemView.findViewById<TextView>(R.id.week).setOnClickListener {
            onDateClick(helper.absoluteAdapterPosition)
        }
        helper.itemView.findViewById<ImageView>(R.id.remove_trip).setOnClickListener {
            onRemoveClick(helper.absoluteAdapterPosition)
        }
        helper.itemView.findViewById<ImageView>(R.id.exchange).setOnClickListener {
            //旋转动画
            ObjectAnimator.ofFloat(helper.itemView.findViewById<ImageView>(R.id.exchange), "rotation", 0f, 360f)
                    .apply {
                        duration = 500
                        start()
                    }
            // Four evenly spaced keyframes move the city 450 px right in the first third of 700
            // ms, back by two thirds, then hold; the arrival city mirrors it leftward.
            ObjectAnimator.ofFloat(helper.itemView.findViewById<TextView>(R.id.dpt_city), "translationX", 0f, 450f,0f,0f)
                    .apply {
                        duration = 700
                        start()
                    }
            ObjectAnimator.ofFloat(helper.itemView.findViewById<TextView>(R.id.arr_city), "translationX", 0f, -450f,0f,0f)
                    .apply {
                        duration = 700
                        start()
                    }
            // When both are set they are plainly swapped. When one side is "=", the other value
            // moves across and "=" takes its place. When both are "=", nothing changes.
            if(item.dptCity!="="&&item.arrCity!="=") {
                val dptCity = item.dptCity
                item.dptCity = item.arrCity
                item.arrCity = dptCity
            }else if(item.dptCity=="="){
                item.dptCity=item.arrCity
                item.arrCity="="
            }else if(item.arrCity=="="){
                item.arrCity=item.dptCity
                item.dptCity="="
            }
            notifyDataSetChanged()

        }
    }
}
