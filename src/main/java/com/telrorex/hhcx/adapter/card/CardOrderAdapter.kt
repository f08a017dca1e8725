/*
 * Binds card order rows: the image, order number, status text and colour, item details, the amount
 * paid or due, and one action button. Almost every label depends on the integer status, and a null
 * status is read as 0. Only status 30 (pay) and status 60 (activate) show the button, and its
 * clicks are passed to onItemBtnClick with the row's order.
 */
package com.telrorex.hhcx.adapter.card

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.StringUtils

class CardOrderAdapter(list: ArrayList<OrderDetailInfo>?, val onItemBtnClick: (OrderDetailInfo) -> Unit) : BaseQuickAdapter<OrderDetailInfo, BaseViewHolder>(R.layout.item_card_order, list) {

    override fun convert(helper: BaseViewHolder, item: OrderDetailInfo) {
        // A null card or a null or empty pic list loads the image host alone.
        ImageUtil.displayImage(helper.itemView.findViewById<ImageView>(R.id.pic), "${AppConfig.ImgHostUrl}${item.cardData?.pics?.firstOrNull() ?: ""}", 0)
        helper.itemView.findViewById<TextView>(R.id.order_no).text = "订单编号：${item.order_id}"
        // A null status falls back to 0 and a null type falls back to an empty string before the
        // StringUtils lookup.
        helper.itemView.findViewById<TextView>(R.id.status).text = StringUtils.getOrderStatus(item.status ?: 0, item.type ?: "")
        helper.itemView.findViewById<TextView>(R.id.status).setTextColor(StringUtils.getOrderStatusColor(mContext, item.status ?: 0))
        helper.itemView.findViewById<TextView>(R.id.name).text = item.name
        helper.itemView.findViewById<TextView>(R.id.good_style).text = item.cardData?.style_name
        // Hidden only when a style name is present but empty
        helper.itemView.findViewById<TextView>(R.id.good_style).visibility = if (item.cardData?.style_name?.isEmpty() == true) View.GONE else View.VISIBLE
        helper.itemView.findViewById<TextView>(R.id.good_num).text = "x${item.amount}"
        // A status below 70, other than -5, shows the refundable-before-activation note; a null
        // status counts as 0 and also gets the note. For example, status 60 shows the note, while
        // -5 or 80 shows the date part of valid_time.
        helper.itemView.findViewById<TextView>(R.id.tag_tv).text = if ((item.status ?: 0) < 70 && item.status != -5) "未激活有效期内可退" else "有效期至：${item.cardData?.valid_time?.split(" ")?.get(0)}"
        helper.itemView.findViewById<TextView>(R.id.price).text = "¥${StringUtils.formatPrice(item.price)}"
        // Shows the amount-due label (应付款) for status 30 or any status below -5, and the
        // amount-paid label (实付款) otherwise; -5 itself counts as paid.
        helper.itemView.findViewById<TextView>(R.id.paid).text = if (item.status == 30) "应付款：" else if ((item.status ?: 0) < -5) "应付款：" else "实付款："
        // A status above 30 shows paid; 30 and below, including null, shows total_price. For
        // example, 30 shows total_price and 40 shows paid.
        helper.itemView.findViewById<TextView>(R.id.paid_price).text = StringUtils.formatPrice(if ((item.status ?: 0) > 30) item.paid else item.total_price)
        helper.itemView.findViewById<TextView>(R.id.btn).visibility = if (item.status == 30 || item.status == 60) View.VISIBLE else View.GONE
        // 立即支付 is used for 30 and 激活 otherwise, which among visible buttons means status 60.
        helper.itemView.findViewById<TextView>(R.id.btn).text = if (item.status == 30) "立即支付" else "激活"
        // The listener is replaced on every bind, so a recycled row calls back with its current
        // item.
        helper.itemView.findViewById<TextView>(R.id.btn).setOnClickListener {
            onItemBtnClick(item)
        }
    }

}
