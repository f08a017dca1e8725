/*
 * Renders the user's VIP cards with the image, an expired or activation status, the card number,
 * the validity range, an activate button and flight-count texts. Expiry comes from comparing
 * today's date with the date part of valid_time, and expired cards get a cover view. Button clicks
 * go to onItemBtnClick with the row's card.
 */
package com.telrorex.hhcx.adapter.card

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.utils.DateUtils
import com.telrorex.hhcx.utils.ImageUtil
import com.makeramen.roundedimageview.RoundedImageView

class MyCardAdapter(list: ArrayList<VipCardInfo>?, val onItemBtnClick: (VipCardInfo) -> Unit) :
    BaseQuickAdapter<VipCardInfo, BaseViewHolder>(R.layout.item_my_card, list) {

    override fun convert(helper: BaseViewHolder, item: VipCardInfo) {
        ImageUtil.displayImage(helper.itemView.findViewById<RoundedImageView>(R.id.pic), "${AppConfig.ImgHostUrl}${item.pic}", 0)
        // When isDateBigger reports today as the later date, the card shows 已过期 whatever its
        // status; a null valid_time passes null into the comparison.
        if (DateUtils.isDateBigger(DateUtils.getDayDate(), item.valid_time?.split(" ")?.get(0))) {
            helper.itemView.findViewById<TextView>(R.id.status).text = "已过期"
            helper.itemView.findViewById<View>(R.id.cover).visibility = View.VISIBLE
        } else {
            // status is compared as a string: only "1" reads as activated, and anything else,
            // including null, reads as not activated.
            helper.itemView.findViewById<TextView>(R.id.status).text = if (item.status == "1") "已激活" else "未激活"
            helper.itemView.findViewById<View>(R.id.cover).visibility = View.GONE
        }
        helper.itemView.findViewById<TextView>(R.id.card_no).text = "No.${item.card_id}"
        // Date parts only: the time portion after the first space is dropped from both dates
        helper.itemView.findViewById<TextView>(R.id.valid_time).text =
            ("有效期：${item.active_time}".split(" ")[0] + "\r-\r" + item.valid_time).split(" ")[0]
        helper.itemView.findViewById<TextView>(R.id.btn).text =
            "激活"
        helper.itemView.findViewById<TextView>(R.id.btn).visibility =
            if (item.need_active == "1") View.VISIBLE else View.GONE
        // Type 1 always shows the remaining count and shows the used count only when activated.
        // Type 2 blanks all three views, and other types leave them as this bind found them.
        if (item.type == "1"){
            helper.itemView.findViewById<TextView>(R.id.times_text).text = if (item.status == "1") "已飞行次数" else ""
            helper.itemView.findViewById<TextView>(R.id.already_times).text = if (item.status == "1") "${item.used_times}次" else ""
            helper.itemView.findViewById<TextView>(R.id.fly_times).text = "可飞行次数共：${item.remain_times}次"
        }else if (item.type == "2"){
            helper.itemView.findViewById<TextView>(R.id.times_text).text =  ""
            helper.itemView.findViewById<TextView>(R.id.already_times).text =  ""
            helper.itemView.findViewById<TextView>(R.id.fly_times).text =  ""
        }
        // The button is hidden unless need_active is "1", so clicks only come from those rows.
        helper.itemView.findViewById<TextView>(R.id.btn).setOnClickListener {
            onItemBtnClick(item)
        }
    }

}
