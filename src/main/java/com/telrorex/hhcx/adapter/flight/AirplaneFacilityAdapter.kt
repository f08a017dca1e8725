/*
 * Shows one facility name per row of item_facility and draws a matching icon above the text. The
 * icon is chosen by comparing the name exactly against a fixed set of Chinese labels plus "DVD"
 * and "WiFi". Any name outside that set falls to the else branch, which uses the same icon as the
 * 真皮座椅 branch.
 */
package com.telrorex.hhcx.adapter.flight

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R

/**
 * data may be null. It is passed to BaseQuickAdapter as is.
 */
class AirplaneFacilityAdapter(data: ArrayList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_facility, data) {
    /**
     * mContext is the context held by BaseQuickAdapter. It is used for every drawable lookup
     * below.
     */
    override fun convert(helper: BaseViewHolder, item: String) {
        // The same TextView is looked up again on the next statement. Both lookups return this one
        // view.
        helper.itemView.findViewById<TextView>(R.id.name).text = item

        // The four arguments are left, top, right and bottom, so only the top slot gets an icon,
        // drawn at the drawable's own size. Passing null for the other three slots clears any icon
        // a recycled row carried there. Matching is exact and case-sensitive. For example "wifi",
        // or "WiFi " with a trailing space, does not match "WiFi" and shows the fallback icon
        // instead. So a new facility label needs its own branch, or it quietly gets the
        // leather-seat picture.
        helper.itemView.findViewById<TextView>(R.id.name).setCompoundDrawablesWithIntrinsicBounds(
            null,
            when (item) {
                "客舱控制系统" -> ContextCompat.getDrawable(
                    mContext,
                    R.mipmap.kecangkongzhixitong
                )

                "可调节座椅" -> ContextCompat.getDrawable(mContext, R.mipmap.ketiaojiezuoyi)
                "可调节灯光" -> ContextCompat.getDrawable(mContext, R.mipmap.ketiaojidengguang)
                "环绕立体声音响" -> ContextCompat.getDrawable(mContext, R.mipmap.huanraolitisheng)
                "DVD" -> ContextCompat.getDrawable(mContext, R.mipmap.dvd)
                "传真" -> ContextCompat.getDrawable(mContext, R.mipmap.chuanzhen)
                "冰箱" -> ContextCompat.getDrawable(mContext, R.mipmap.bingxiang)
                "大床" -> ContextCompat.getDrawable(mContext, R.mipmap.dachuang)
                "沙发" -> ContextCompat.getDrawable(mContext, R.mipmap.shafa)
                "毛毯" -> ContextCompat.getDrawable(mContext, R.mipmap.maotan)
                "沐浴" -> ContextCompat.getDrawable(mContext, R.mipmap.muyu)
                "烤箱" -> ContextCompat.getDrawable(mContext, R.mipmap.kaoxiang)
                "电视" -> ContextCompat.getDrawable(mContext, R.mipmap.dianshi)
                "电话" -> ContextCompat.getDrawable(mContext, R.mipmap.dianhua)
                "蓝光" -> ContextCompat.getDrawable(mContext, R.mipmap.languang)
                "餐桌" -> ContextCompat.getDrawable(mContext, R.mipmap.canzhuo)
                "WiFi" -> ContextCompat.getDrawable(mContext, R.mipmap.wifi)
                "会议室" -> ContextCompat.getDrawable(mContext, R.mipmap.huiyishi)
                "咖啡机" -> ContextCompat.getDrawable(mContext, R.mipmap.kafeiji)
                "微波炉" -> ContextCompat.getDrawable(mContext, R.mipmap.weibolu)
                "打印机" -> ContextCompat.getDrawable(mContext, R.mipmap.dayinji)
                "洗碗池" -> ContextCompat.getDrawable(mContext, R.mipmap.xiwanchi)
                "液晶屏" -> ContextCompat.getDrawable(mContext, R.mipmap.yejingping)
                "盥洗室" -> ContextCompat.getDrawable(mContext, R.mipmap.huanxishi)
                "红酒柜" -> ContextCompat.getDrawable(mContext, R.mipmap.hongjiugui)
                "高脚杯" -> ContextCompat.getDrawable(mContext, R.mipmap.gaojiaobei)
                "化妆品柜" -> ContextCompat.getDrawable(mContext, R.mipmap.huazhuangpingui)
                "卫星电话" -> ContextCompat.getDrawable(mContext, R.mipmap.weixingdianhua)
                "客舱隔断" -> ContextCompat.getDrawable(mContext, R.mipmap.kecanggeduan)
                "布艺座椅" -> ContextCompat.getDrawable(mContext, R.mipmap.buyizuoyi)
                "电动窗帘" -> ContextCompat.getDrawable(mContext, R.mipmap.diandongchuanglian)
                "真皮座椅" -> ContextCompat.getDrawable(mContext, R.mipmap.zhenpizuoyi)
                else -> ContextCompat.getDrawable(mContext, R.mipmap.zhenpizuoyi)
            }, null, null
        )
    }
}
