/*
 * Binds each travel requirement to a row with its departure and destination cities, its submission
 * date, and the date and weekday of its take time, which StringUtils formats.
 */
package com.telrorex.hhcx.adapter.flight

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.RequirementInfo
import com.telrorex.hhcx.utils.StringUtils

class RequirementListAdapter(data: ArrayList<RequirementInfo>) : BaseQuickAdapter<RequirementInfo, BaseViewHolder>(R.layout.item_requirement, data) {
    override fun convert(helper: BaseViewHolder, item: RequirementInfo) {
        helper.itemView.findViewById<TextView>(R.id.dpt_city).text = item.departure_city
        helper.itemView.findViewById<TextView>(R.id.arr_city).text = item.destination_city
        helper.itemView.findViewById<TextView>(R.id.create_time).text =
            "提交时间：${item.create_at?.split(" ")?.get(0)}"
        helper.itemView.findViewById<TextView>(R.id.date).text =
            StringUtils.getDate(item.take_time ?: "")
        helper.itemView.findViewById<TextView>(R.id.week).text =
            StringUtils.getWeek(item.take_time?.split(" ")?.get(0) ?: "")
    }
}
