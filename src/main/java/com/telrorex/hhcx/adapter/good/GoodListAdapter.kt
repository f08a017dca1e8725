/*
 * Binds each GoodInfo to a product card showing its first picture, its name, its price and its
 * market price, with both prices formatted by StringUtils.
 */
package com.telrorex.hhcx.adapter.good

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.home.GoodInfo
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.StringUtils

class GoodListAdapter(data: ArrayList<GoodInfo>) : BaseQuickAdapter<GoodInfo, BaseViewHolder>(R.layout.item_good, data) {
    override fun convert(helper: BaseViewHolder, item: GoodInfo) {
        // Shows the first picture, appended to the image host; a null or empty pics list loads the
        // image host alone.
        ImageUtil.displayImage(helper.itemView.findViewById<ImageView>(R.id.pic),"${AppConfig.ImgHostUrl}${item.pics?.firstOrNull() ?: ""}",0)
        helper.itemView.findViewById<TextView>(R.id.name).text = item.name
        // Both prices go through StringUtils.formatPrice, but only the market price is given the ¥
        // prefix in code.
        helper.itemView.findViewById<TextView>(R.id.price).text = StringUtils.formatPrice(item.price)
        helper.itemView.findViewById<TextView>(R.id.original_price).text = "¥${StringUtils.formatPrice(item.market_price)}"
    }
}
