/*
 * Renders card offers and marks the first position as recommended with a tag and a different
 * background. Each price is formatted, and large amounts show a separate wan label. Each row also
 * shows a flight-time range in hours.
 */
package com.telrorex.hhcx.adapter.card

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.card.CardInfo
import com.telrorex.hhcx.utils.StringUtils

class CardListHAdapter(cardList: ArrayList<CardInfo>?) : BaseQuickAdapter<CardInfo, BaseViewHolder>(R.layout.item_card_list_h, cardList) {

    override fun convert(helper: BaseViewHolder, item: CardInfo) {
        // Position 0 is the recommended card; every other row hides the tag and uses the second
        // background.
        helper.itemView.findViewById<ImageView>(R.id.recommend_tag).visibility = if (helper.absoluteAdapterPosition == 0) View.VISIBLE else View.GONE
        helper.itemView.findViewById<View>(R.id.bg_view).setBackgroundResource(if (helper.absoluteAdapterPosition == 0) R.drawable.bg_f7d9b3_e2b58b_2 else R.drawable.bg_fee7cb_f3e6cc_2)
        // Prices of 1000000.0 and above go through the two-argument formatPrice with 1000000 and
        // show the wan view; smaller prices use the one-argument form and hide it.
        if (item.price >=1000000.0){
            helper.itemView.findViewById<TextView>(R.id.price).text = StringUtils.formatPrice(item.price, 1000000)
            helper.itemView.findViewById<TextView>(R.id.wan).visibility = View.VISIBLE
        }else{
            helper.itemView.findViewById<TextView>(R.id.price).text = StringUtils.formatPrice(item.price)
            helper.itemView.findViewById<TextView>(R.id.wan).visibility = View.GONE
        }
        // Shows the min_hour-max_hour range followed by 小时; for example, 2 and 4 give 2-4小时.
        helper.itemView.findViewById<TextView>(R.id.fly_time).text = "${item.min_hour}-${item.max_hour}小时"
    }
}
