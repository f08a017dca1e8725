/*
 * Binds trip goods into list rows, each showing a picture, name, tips and formatted price, or a
 * "more" block when the item is flagged as more. Image paths are joined onto AppConfig.ImgHostUrl
 * before loading. On the home list only, the first three real rows also get a rank label whose
 * colours and background depend on the row's position.
 */
package com.telrorex.hhcx.adapter.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.home.GoodInfo
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.StringUtils

/**
 * isHome is nullable, and null counts the same as false, so the rank label stays hidden.
 */
class AmazingTripAdapter(data: ArrayList<GoodInfo>?, private val isHome:Boolean? = false) :
    BaseQuickAdapter<GoodInfo, BaseViewHolder>(R.layout.item_amazing_trip, data) {
    override fun convert(helper: BaseViewHolder, item: GoodInfo) {
        // "More" rows skip the picture, text and price binding and show more_group instead.
        if (!item.more) {
            ImageUtil.displayImage(helper.itemView.findViewById<ImageView>(R.id.pic), "${AppConfig.ImgHostUrl}${item.pics?.get(0)}", 0)
            helper.itemView.findViewById<TextView>(R.id.name).text = item.name
            helper.itemView.findViewById<TextView>(R.id.tip).text = item.tips
            helper.itemView.findViewById<TextView>(R.id.price).text = StringUtils.formatPrice(item.price)
        }
        helper.itemView.findViewById<Group>(R.id.more_group).visibility = if (item.more) View.VISIBLE else View.GONE
        // The label shows only when isHome is true, the row is a real item and its position is 0,
        // 1 or 2; for example, position 3 on the home list stays hidden.
        helper.itemView.findViewById<TextView>(R.id.top_text).visibility = if (isHome!=true || item.more || helper.absoluteAdapterPosition >= 3) View.GONE else View.VISIBLE
        // The shown rank is position plus one, so position 2 reads as rank 3.
        helper.itemView.findViewById<TextView>(R.id.top_text).text = "TOP\r${helper.absoluteAdapterPosition+1}"
        helper.itemView.findViewById<TextView>(R.id.top_text).run {
            // Positions 3 and above change nothing here, because the visibility rule above already
            // hides their label.
            when(helper.absoluteAdapterPosition){
                0 ->{//第一名
                    setTextColor(ContextCompat.getColor(mContext,R.color.color_6A4B0B))
                    setBackgroundResource(R.drawable.bg_ffd96c_ffcc22_0)
                }
                1 ->{//第二名
                    setTextColor(ContextCompat.getColor(mContext,R.color.color_1F212F))
                    setBackgroundResource(R.drawable.bg_e5ebeb_cfd9e4_0)
                }
                2 ->{//第三名
                    setTextColor(ContextCompat.getColor(mContext,R.color.color_774814))
                    setBackgroundResource(R.drawable.bg_e8ad42_f0a222_0)
                }
                else ->{

                }
            }
        }
    }
}
