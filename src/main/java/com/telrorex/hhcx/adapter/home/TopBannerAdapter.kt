/*
 * Supplies image pages to a banner view. Each page is a full-size ImageView created in code and
 * loaded from AppConfig.ImgHostUrl plus the banner's file_path. Tapping a page passes its banner
 * to onItemClick.
 */
package com.telrorex.hhcx.adapter.home

import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.home.BannerInfo
import com.telrorex.hhcx.utils.ImageUtil
import com.youth.banner.adapter.BannerAdapter

class TopBannerAdapter(data: List<BannerInfo>, val onItemClick:(data: BannerInfo)->Unit) : BannerAdapter<BannerInfo, TopBannerAdapter.BannerViewHolders>(data){
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolders {
        val imageView = ImageView(parent?.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // FIT_XY stretches the image to fill the page and ignores its aspect ratio.
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        return BannerViewHolders(imageView)
    }

    override fun onBindView(holder: BannerViewHolders?, data: BannerInfo?, position: Int, size: Int) {
        ImageUtil.displayForBigImage(holder?.imageView, "${AppConfig.ImgHostUrl}${data?.file_path}", 0)
        holder?.imageView?.setOnClickListener {
            // A null banner is replaced with a default BannerInfo, so the callback always receives
            // a non-null value.
            onItemClick(data ?: BannerInfo())
        }
    }

    inner class BannerViewHolders(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
