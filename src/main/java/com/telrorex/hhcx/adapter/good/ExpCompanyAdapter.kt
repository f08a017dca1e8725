/*
 * Binds each ExpCompanyInfo to a single-text row that shows only its name; a null name leaves the
 * text empty.
 */
package com.telrorex.hhcx.adapter.good

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.good.ExpCompanyInfo

class ExpCompanyAdapter(data: ArrayList<ExpCompanyInfo>?) :
    BaseQuickAdapter<ExpCompanyInfo, BaseViewHolder>(R.layout.item_exp_company, data) {
    override fun convert(helper: BaseViewHolder, item: ExpCompanyInfo) {
        helper.itemView.findViewById<TextView>(R.id.name).text = item.name
    }
}
