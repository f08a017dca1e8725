/*
 * Fills each item_airport_city cell with the airport's city only. Other AirportInfo fields are not
 * shown, so two airports in one city produce identical cells.
 */
package com.telrorex.hhcx.adapter.flight

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.flight.AirportInfo

class AirportHotAdapter(data: ArrayList<AirportInfo>?) :
    BaseQuickAdapter<AirportInfo, BaseViewHolder>(R.layout.item_airport_city, data) {

    override fun convert(helper: BaseViewHolder, item: AirportInfo) {
       helper.itemView.findViewById<TextView>(R.id.city).text =item.city
    }
}
