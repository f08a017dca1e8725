/*
 * Feeds a list of image paths to a banner. Each page is a full-size ImageView that loads
 * ImgHostUrl plus the path and reports taps by position.
 */
package com.telrorex.hhcx.adapter.sns

import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.utils.ImageUtil
import com.youth.banner.adapter.BannerAdapter

class SnsBannerAdapter(data: List<String>, val onItemClick: (Int) -> Unit) : BannerAdapter<String, SnsBannerAdapter.BannerViewHolders>(data) {
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolders {
        val iv = ImageView(parent?.context)
        iv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // CENTER shows the image at its own size without scaling, cropping it if it is larger than
        // the page.
        iv.scaleType = ImageView.ScaleType.CENTER

        return BannerViewHolders(iv)
    }

    override fun onBindView(holder: BannerViewHolders?, data: String?, position: Int, size: Int) {
        // If holder is null, both the image load and the listener are skipped.
        ImageUtil.displayImage(holder?.imageView, AppConfig.ImgHostUrl + data)
        holder?.imageView?.setOnClickListener {
            onItemClick(position)
        }
    }

    /**
     * Keeps a reference to the page's root ImageView so that onBindView does not need a view
     * lookup.
     */
    inner class BannerViewHolders(imageView: ImageView) : RecyclerView.ViewHolder(imageView) {
        var imageView = imageView
    }
}
