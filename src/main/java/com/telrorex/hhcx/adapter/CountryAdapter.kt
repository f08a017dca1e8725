/*
 * Lists countries, each row showing the country's chinese_name and three_code in a single text
 * view.
 */
package com.telrorex.hhcx.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.CountryInfo

class CountryAdapter(list: ArrayList<CountryInfo>?) : BaseQuickAdapter<CountryInfo, BaseViewHolder>(R.layout.item_country, list) {

    override fun convert(helper: BaseViewHolder, item: CountryInfo) {
        // The two values are joined by a carriage return; a null value would appear as the text
        // null.
        helper.itemView.findViewById<TextView>(R.id.name).text = "${item.chinese_name}\r${item.three_code}"
    }

}
