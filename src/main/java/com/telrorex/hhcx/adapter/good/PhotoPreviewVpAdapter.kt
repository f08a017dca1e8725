/*
 * Each page loads ImgHostUrl plus the item's path into a zoomable PhotoView with Glide, and
 * tapping the image closes the screen.
 */
package com.telrorex.hhcx.adapter.good

import android.app.Activity

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.config.AppConfig
import com.luck.picture.lib.photoview.PhotoView

class PhotoPreviewVpAdapter(data: ArrayList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_preview_image, data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        Glide.with(mContext).load(AppConfig.ImgHostUrl + item).into(helper.getView<PhotoView>(R.id.preview_image))
        // mContext must be an Activity, because any other context makes this cast throw.
        helper.getView<PhotoView>(R.id.preview_image).setOnClickListener { (mContext as Activity).finish() }
    }

}
