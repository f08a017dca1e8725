/*
 * Shows each aircraft as one text line built from model and seat count. For example, model "G550"
 * with 14 seats gives "G550-公务机-14座".
 */
package com.telrorex.hhcx.adapter.flight

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.airplane.AirplaneInfo

class AirplaneTypeAdapter(data: ArrayList<AirplaneInfo>?) :
    BaseQuickAdapter<AirplaneInfo, BaseViewHolder>(R.layout.item_airplane_name, data) {

    override fun convert(helper: BaseViewHolder, item: AirplaneInfo) {
        helper.itemView.findViewById<TextView>(R.id.name).text =
            item.model.plus("-公务机-").plus(item.seat_number).plus("座")
    }

}
