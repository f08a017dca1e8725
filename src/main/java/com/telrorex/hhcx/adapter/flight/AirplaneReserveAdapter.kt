/*
 * Lists aircraft as selectable tiles showing the model name and first picture. The row whose
 * adapter position equals mChoose gets the highlight colour behind its name. Selection is stored
 * only as an index, and nothing here resets it when the data changes.
 */
package com.telrorex.hhcx.adapter.flight

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.utils.ImageUtil

class AirplaneReserveAdapter(data: ArrayList<AirplaneInfo>?) :
    BaseQuickAdapter<AirplaneInfo, BaseViewHolder>(R.layout.item_airplane_reserve, data) {
    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted before any
     * setSelect call.
     */
    var mChoose = 0
    fun setSelect(index: Int) {
        mChoose = index
        // Rebinding every row clears the old highlight and draws the new one in one pass.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: AirplaneInfo) {
        helper.itemView.findViewById<TextView>(R.id.name).text = item.model
        // An aircraft with no pictures passes null here instead of a URL.
        ImageUtil.displayImage(
            helper.itemView.findViewById<ImageView>(R.id.pic),
            item.pics?.firstOrNull()?.let { AppConfig.ImgHostUrl.plus(it) }
        )
        helper.itemView.findViewById<TextView>(R.id.name)
            .setBackgroundColor(if (mChoose == helper.absoluteAdapterPosition) ContextCompat.getColor(mContext,R.color.color_01C3C3) else ContextCompat.getColor(mContext,R.color.color_2B2C3C))
        // The divider is hidden at position 0, so it only shows on rows after the first.
        helper.itemView.findViewById<View>(R.id.divider).visibility =
            if (helper.absoluteAdapterPosition > 0) View.VISIBLE else View.GONE
    }
}
