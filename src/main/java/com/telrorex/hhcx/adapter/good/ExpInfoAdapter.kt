/*
 * Draws shipment tracking entries as a vertical timeline. Each row shows a remark and a time, and
 * its dot, connector lines and spacer depend on where the row sits in the list.
 */
package com.telrorex.hhcx.adapter.good

import android.view.View
import android.widget.Space
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.good.ExpDetailInfo

class ExpInfoAdapter(data: List<ExpDetailInfo>?) :
    BaseQuickAdapter<ExpDetailInfo, BaseViewHolder>(R.layout.item_exp_info, data) {
    override fun convert(helper: BaseViewHolder, item: ExpDetailInfo) {
        helper.itemView.findViewById<TextView>(R.id.title).text = item.remark
        helper.itemView.findViewById<TextView>(R.id.time).text = item.datetime
        // The row at position 0 gets the highlighted dot background, and every other row gets the
        // grey one.
        helper.itemView.findViewById<View>(R.id.view1)
            .setBackgroundResource(if (helper.absoluteAdapterPosition == 0) R.drawable.bg_ffbd5b_ff882e_0 else R.drawable.bg_bbbbc8_e3e3ed_0)
        // The last row hides its bottom line and spacer, and the first row hides its top line.
        // With a single entry, all three are hidden, leaving only the dot and the text.
        helper.itemView.findViewById<View>(R.id.line).visibility =
            if (helper.absoluteAdapterPosition == data.size - 1) View.GONE else View.VISIBLE
        helper.itemView.findViewById<Space>(R.id.space).visibility =
            if (helper.absoluteAdapterPosition == data.size - 1) View.GONE else View.VISIBLE
        helper.itemView.findViewById<View>(R.id.line_top).visibility =
            if (helper.absoluteAdapterPosition == 0) View.GONE else View.VISIBLE
    }
}
