package com.telrorex.hhcx.widget.photoselect

import android.content.Context

import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.sns.MyMediaInfo

/**
 * The edit screen's grid: pictures already posted (webImg, loaded from the image host) and newly
 * picked ones (localImg).
 */
class MyGridImageAdapter(context: Context, data: ArrayList<MyMediaInfo>) : PickedImageAdapter<MyMediaInfo>(context, data) {

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mItemClickListener = listener
    }

    override fun imageSource(item: MyMediaInfo): Any? {
        val local = item.localImg
        // A local pick wins over webImg. Without either a local pick or a webImg url, only the
        // bare host URL is loaded.
        return if (local != null) localImageSource(local) else AppConfig.ImgHostUrl + (item.webImg?.url ?: "")
    }

    interface OnItemClickListener : Listener
}
