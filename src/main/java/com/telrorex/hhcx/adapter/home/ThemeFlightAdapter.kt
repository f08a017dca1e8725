/*
 * Binds theme flight goods into list rows in the same way as the trip list, except that a "more"
 * row shows a fixed theme_flight picture and no price is bound. Image paths are prefixed with
 * AppConfig.ImgHostUrl. When isHome is true, the first three real rows carry a rank label styled
 * by position.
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

class ThemeFlightAdapter(data:ArrayList<GoodInfo>, private val isHome:Boolean? = false) : BaseQuickAdapter<GoodInfo, BaseViewHolder>(R.layout.item_theme_flight,data){
    override fun convert(helper: BaseViewHolder, item: GoodInfo) {
        if (!item.more) {
            ImageUtil.displayImage(helper.itemView.findViewById<ImageView>(R.id.pic), "${AppConfig.ImgHostUrl}${item.pics?.get(0)}", 0)
            helper.itemView.findViewById<TextView>(R.id.name).text = item.name
            helper.itemView.findViewById<TextView>(R.id.tip).text = item.tips
        }else{
            // Setting the picture here replaces any image left in a reused row view by an earlier
            // good.
            helper.itemView.findViewById<ImageView>(R.id.pic).setImageResource(R.mipmap.theme_flight)
        }
        helper.itemView.findViewById<Group>(R.id.more_group).visibility = if (item.more) View.VISIBLE else View.GONE
        // The label is hidden unless isHome is true, the row is not "more" and its position is
        // below 3; a null isHome hides it.
        helper.itemView.findViewById<TextView>(R.id.top_text).visibility = if (isHome!=true || item.more || helper.absoluteAdapterPosition >= 3) View.GONE else View.VISIBLE
        // The text is set on every row, visible or not; position 1 yields rank 2.
        helper.itemView.findViewById<TextView>(R.id.top_text).text = "TOP\r${helper.absoluteAdapterPosition+1}"
        helper.itemView.findViewById<TextView>(R.id.top_text).run {
            // Only positions 0 to 2 restyle the label. Later positions keep whatever colours the
            // view had, which does no harm because their label is hidden.
            when(helper.absoluteAdapterPosition){
                0 ->{//第一名
                    setTextColor(ContextCompat.getColor(mContext, R.color.color_6A4B0B))
                    setBackgroundResource(R.drawable.bg_ffd96c_ffcc22_0)
                }
                1 ->{//第二名
                    setTextColor(ContextCompat.getColor(mContext, R.color.color_1F212F))
                    setBackgroundResource(R.drawable.bg_e5ebeb_cfd9e4_0)
                }
                2 ->{//第三名
                    setTextColor(ContextCompat.getColor(mContext, R.color.color_774814))
                    setBackgroundResource(R.drawable.bg_e8ad42_f0a222_0)
                }
                else ->{

                }
            }
        }
    }

}
