/*
 * Binds each SnsInfo to an item_friend_list card with a cover image, picture counter, title,
 * author avatar and name, and a checking badge.
 */
package com.telrorex.hhcx.adapter.sns

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.sns.SnsInfo
import com.telrorex.hhcx.utils.ImageUtil

class FriendListAdapter(data: ArrayList<SnsInfo>?)
    : BaseQuickAdapter<SnsInfo, BaseViewHolder>(R.layout.item_friend_list, data) {
    override fun convert(helper: BaseViewHolder, item: SnsInfo) {
        // Only the first picture is shown as the cover; an empty pics list shows none.
        ImageUtil.displayImage(helper.itemView.findViewById(R.id.iv), AppConfig.ImgHostUrl + item.pics?.firstOrNull()?.url)
        // The counter always shows 1 as the current index, because only the first picture is
        // displayed, and the total is the size of pics.
        helper.itemView.findViewById<TextView>(R.id.size).text = "1/${item.pics?.size}"
        helper.itemView.findViewById<TextView>(R.id.title).text = item.title
        ImageUtil.displayImage(helper.itemView.findViewById(R.id.avatar), AppConfig.ImgHostUrl + item.head_img, 100)
        helper.itemView.findViewById<TextView>(R.id.user).text = item.nickname
        // The checking badge is visible only when status is exactly "1".
        helper.itemView.findViewById<ImageView>(R.id.checking).visibility = if (item.status == "1") View.VISIBLE else View.GONE
    }
}
