/*
 * Binds each AirCrewInfo's title and name into an item_aircrew row of a BaseQuickAdapter list
 * built from the given data.
 */
package com.telrorex.hhcx.adapter.trip

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.trip.AirCrewInfo
import kotlinx.android.synthetic.main.item_aircrew.view.*

class TripAircrewAdapter(data: ArrayList<AirCrewInfo>): BaseQuickAdapter<AirCrewInfo, BaseViewHolder>(R.layout.item_aircrew, data) {
    // A null title or name leaves that TextView empty.
    override fun convert(helper: BaseViewHolder, item: AirCrewInfo) {
        helper.itemView.title.text = item.aircrew_title
        helper.itemView.name.text = item.aircrew_name
    }
}
