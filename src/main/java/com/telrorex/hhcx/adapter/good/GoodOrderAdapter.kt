/*
 * Binds one order card per OrderDetailInfo: product image, order number, status text and colour,
 * gift and brand tags, goods details, price lines and up to two action buttons. A tap on either
 * button goes to onItemBtnClick with the row's position at tap time, the button's shown text and
 * the order, so the caller tells the actions apart by that text.
 */
package com.telrorex.hhcx.adapter.good

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.StringUtils

class GoodOrderAdapter(data: ArrayList<OrderDetailInfo>?, val onItemBtnClick: (position: Int, btnText: String, order: OrderDetailInfo) -> Unit) : BaseQuickAdapter<OrderDetailInfo, BaseViewHolder>(R.layout.item_good_order, data) {
    override fun convert(helper: BaseViewHolder, item: OrderDetailInfo) {
        ImageUtil.displayImage(helper.getView(R.id.pic),AppConfig.ImgHostUrl + (item.goodsData?.pics?.firstOrNull() ?: ""),0)
        helper.getView<TextView>(R.id.order_no).text = "订单编号：${item.order_id}"
        // A null status becomes 0, which matches none of the 30, 60 or 70 checks below, so the row
        // hides every button and shows total_price.
        val status = item.status ?: 0
        helper.getView<TextView>(R.id.status).text = StringUtils.getOrderStatus(status,item.type?:"")
        helper.getView<TextView>(R.id.status).setTextColor(StringUtils.getOrderStatusColor(mContext,status))
        helper.getView<TextView>(R.id.gift_tag).visibility = if(item.type == "6" && item.price == 0.0) View.VISIBLE else View.GONE
        helper.getView<TextView>(R.id.brand).visibility = if(item.type == "5" || item.type == "6") View.VISIBLE else View.GONE
        helper.getView<TextView>(R.id.brand).text = item.goodsData?.brand_name

        helper.getView<TextView>(R.id.name).text = item.name
        helper.getView<TextView>(R.id.good_style).text = item.goodsData?.style_name
        // Only a non-null empty style_name hides the style; a null one leaves the view visible
        // with no text.
        helper.getView<View>(R.id.good_style).visibility = if(item.goodsData?.style_name?.isEmpty() == true) View.GONE else View.VISIBLE
        helper.getView<TextView>(R.id.good_num).text = "x${item.amount}"
        helper.getView<TextView>(R.id.tag_tv).text = if(item.goodsData?.return_type == "1") "7天无理由退货" else "不支持退货"
        helper.getView<TextView>(R.id.price).text = "¥${StringUtils.formatPrice(item.price)}"
        // The label reads amount due for status 30 or below -5, and amount paid otherwise.
        helper.getView<TextView>(R.id.paid).text = if(status == 30 || status < -5) "应付款：" else "实付款："
        // A status above 30 shows paid, else total_price; for example, 60 shows paid while 30
        // shows total_price.
        helper.getView<TextView>(R.id.paid_price).text = StringUtils.formatPrice(if(status > 30) item.paid else item.total_price)
        // The group shows for status 30, or for 60 unless type is "8".
        helper.getView<Group>(R.id.btn_group).visibility = if(status == 30 || (status == 60 && item?.type != "8")) View.VISIBLE else View.GONE
        // The click handler passes this same text on, so pay-now and confirm-receipt are told
        // apart by it.
        helper.getView<TextView>(R.id.btn).text = if(status == 30) "立即支付" else "确认收货"
        helper.getView<TextView>(R.id.btn).setOnClickListener {
            onItemBtnClick.invoke(helper.absoluteAdapterPosition,helper.getView<TextView>(R.id.btn).text.toString(),item)
        }


        // btn1 keeps its layout text and shows for status 60 or 70 only when need_delivery is "1".
        helper.getView<TextView>(R.id.btn1).visibility = if((status == 60 || status == 70) && item.need_delivery == "1") View.VISIBLE else View.GONE
        helper.getView<TextView>(R.id.btn1).setOnClickListener {
            onItemBtnClick.invoke(helper.absoluteAdapterPosition,helper.getView<TextView>(R.id.btn1).text.toString(),item)
        }
    }

}
