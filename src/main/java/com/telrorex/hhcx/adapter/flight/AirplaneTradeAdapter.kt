/*
 * Binds aircraft listing cards. Each card shows the first picture, a title of model and year, and
 * a tip line of the first highlight followed by the seat count.
 */
package com.telrorex.hhcx.adapter.flight

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.utils.ImageUtil

class AirplaneTradeAdapter(data: ArrayList<AirplaneInfo>) :
    BaseQuickAdapter<AirplaneInfo, BaseViewHolder>(R.layout.item_airplane_trade, data) {

    override fun convert(helper: BaseViewHolder, item: AirplaneInfo) {
        ImageUtil.displayImage(
            helper.itemView.findViewById<ImageView>(R.id.pic),
            item.pics?.firstOrNull()?.let { AppConfig.ImgHostUrl.plus(it) },
            0
        )

        // The title is the model, "\r", a middle dot, "\r" and the year. For model "G650" and year
        // 2015 the text is "G650\r·\r2015".
        helper.itemView.findViewById<TextView>(R.id.name).text =
            item.model.plus("\r").plus("·").plus("\r").plus(item.year)
        val sb = StringBuilder()
        // Only the first highlight is shown. With no highlights, the tip is just 座位数 plus the seat
        // count, e.g. "座位数8".
        if (!item.highlights.isNullOrEmpty()) {
            sb.append(item.highlights?.get(0)).append("\r")
        }
        sb.append("座位数").append(item.seat_number)
        helper.itemView.findViewById<TextView>(R.id.tip).text = sb
    }

}
