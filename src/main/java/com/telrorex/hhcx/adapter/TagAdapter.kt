/*
 * Draws tags as text rows whose text colour and background follow each TagBean's isChecked flag.
 * The row layout is passed in, so it must contain a TextView with the id name.
 */
package com.telrorex.hhcx.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.TagBean

class TagAdapter(data: ArrayList<TagBean>?, layout: Int) : BaseQuickAdapter<TagBean, BaseViewHolder>(layout, data) {

    override fun convert(helper: BaseViewHolder, item: TagBean) {
        helper.itemView.findViewById<TextView>(R.id.name).text = item.name
        // isChecked is compared with true, so a null flag is treated as unchecked.
        helper.itemView.findViewById<TextView>(R.id.name).setTextColor(ContextCompat.getColor(mContext, if (item.isChecked == true) R.color.color_01C3C3 else R.color.color_5A5F6D))
        // Checked tags get the color_01C3C3_92 background and all other tags get color_F5F5F7.
        helper.itemView.findViewById<TextView>(R.id.name).setBackgroundColor(ContextCompat.getColor(mContext, if (item.isChecked == true) R.color.color_01C3C3_92 else R.color.color_F5F5F7))
    }
}
