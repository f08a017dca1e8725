/*
 * Shows a single-choice list of reason strings with check images. The chosen index is set from
 * outside, and getReason reads it back as text.
 */
package com.telrorex.hhcx.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R

class ReasonAdapter(data: ArrayList<String>):BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_reason, data) {

    var mChoose = -1
    fun setChoose(choose: Int) {
        mChoose = choose
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.itemView.findViewById<TextView>(R.id.name).text = item
        // Only the row whose position equals mChoose shows the checked image.
        helper.itemView.findViewById<ImageView>(R.id.cb).setImageResource(if (helper.absoluteAdapterPosition == mChoose) R.mipmap.check_single_true else R.mipmap.check_single_false)
    }

    fun getReason(): String {
        // Returns the chosen row's text, or an empty string while mChoose is still -1 or any other
        // negative value.
        return if (mChoose >= 0) {
            data[mChoose]
        } else ""
    }
}
