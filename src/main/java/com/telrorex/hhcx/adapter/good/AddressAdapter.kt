/*
 * Lists addresses. Each row shows the area name that AddressAreaUtils resolves from area_id,
 * followed by the street address, then the contact name and mobile, and an edit icon that passes
 * the row's item to onEditClick.
 */
package com.telrorex.hhcx.adapter.good

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.address.AddressInfo
import com.telrorex.hhcx.utils.AddressAreaUtils

class AddressAdapter(data: ArrayList<AddressInfo>?, val onEditClick: (AddressInfo) -> Unit) :
    BaseQuickAdapter<AddressInfo, BaseViewHolder>(R.layout.item_address, data) {
    override fun convert(helper: BaseViewHolder, item: AddressInfo) {
        helper.itemView.findViewById<TextView>(R.id.address).apply {
            // A null area_id is looked up as an empty string, and a null address is appended as
            // the text "null".
            text = "${
                AddressAreaUtils.getArea(
                    mContext,
                    item.area_id ?: ""
                )
            }${item.address}"
        }
        helper.itemView.findViewById<TextView>(R.id.address_person).apply {
            // The name and mobile are separated by two carriage-return characters.
            text = "${item.realname}\r\r${item.mobile}"
        }
        // The listener is set again on every bind, so a recycled row's edit icon always reports
        // the item it currently shows.
        helper.itemView.findViewById<ImageView>(R.id.edit).setOnClickListener {
            onEditClick.invoke(item)
        }
    }

}
