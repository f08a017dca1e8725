/*
 * Binds each GiftInfo to a selectable tag cell, showing its name and coloring the text and
 * background by its isChecked flag.
 */
package com.telrorex.hhcx.activity.good

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.card.GiftInfo

class GiftTagAdapter(data: ArrayList<GiftInfo>?, layoutId: Int) : BaseQuickAdapter<GiftInfo, BaseViewHolder>(layoutId, data) {

    override fun convert(helper: BaseViewHolder, item: GiftInfo) {
        helper.itemView.findViewById<TextView>(R.id.name).text = item.name
        // isChecked is nullable, so only an explicit true picks the checked colors; null and false
        // both render as unchecked.
        helper.itemView.findViewById<TextView>(R.id.name).setTextColor(ContextCompat.getColor(mContext, if (item.isChecked == true) R.color.color_01C3C3 else R.color.color_5A5F6D))
        helper.itemView.findViewById<TextView>(R.id.name).setBackgroundColor(ContextCompat.getColor(mContext, if (item.isChecked == true) R.color.color_01C3C3_92 else R.color.color_F5F5F7))
    }

}
