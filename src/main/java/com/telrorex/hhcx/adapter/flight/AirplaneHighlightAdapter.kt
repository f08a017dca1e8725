package com.telrorex.hhcx.adapter.flight

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R

/**
 * The aircraft's highlights, one line of text each.
 */
class AirplaneHighlightAdapter(data: ArrayList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_highlight, data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.itemView.findViewById<TextView>(R.id.highlight).text = item
    }
}
