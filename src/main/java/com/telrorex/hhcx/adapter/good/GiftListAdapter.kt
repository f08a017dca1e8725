/*
 * Lists gifts by name, and tapping a name passes that gift's goods_id to onItemClick.
 */
package com.telrorex.hhcx.adapter.good

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.card.GiftInfo

class GiftListAdapter(data: ArrayList<GiftInfo>?, val onItemClick : (String) -> Unit) :
    BaseQuickAdapter<GiftInfo, BaseViewHolder>(R.layout.item_gift_text, data) {
    override fun convert(helper: BaseViewHolder, item: GiftInfo) {
        helper.itemView.findViewById<TextView>(R.id.name).text = item.name
        helper.itemView.findViewById<TextView>(R.id.name).setOnClickListener {
            // A null goods_id is passed as an empty string, so the callback always receives a
            // non-null value.
            onItemClick.invoke(item.goods_id ?: "")
        }
    }
}
