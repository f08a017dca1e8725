/*
 * Renders airport search results in two text fields: the city on one line, and the name, country
 * and code on a detail line.
 */
package com.telrorex.hhcx.adapter.flight

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.flight.AirportInfo

class AirportSearchAdapter(data: ArrayList<AirportInfo>) :
    BaseQuickAdapter<AirportInfo, BaseViewHolder>(R.layout.item_airport_search, data) {

    override fun convert(helper: BaseViewHolder, item: AirportInfo) {
       helper.itemView.findViewById<TextView>(R.id.city).text =item.city
        // The three fields are joined with "\r", e.g. name "X", country "Y" and code "Z" give
        // "X\rY\rZ".
        helper.itemView.findViewById<TextView>(R.id.detail).text =item.name.plus("\r").plus(item.country).plus("\r").plus(item.code)
    }

}
