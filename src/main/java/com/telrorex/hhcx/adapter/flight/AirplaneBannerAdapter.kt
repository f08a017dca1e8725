/*
 * Feeds a list of image paths into a youth banner carousel. Each page is a full-size ImageView
 * built in code. It loads its path joined onto AppConfig.ImgHostUrl and reports taps back through
 * onItemClick.
 */
package com.telrorex.hhcx.adapter.flight

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.utils.ImageUtil
import com.youth.banner.adapter.BannerAdapter

class AirplaneBannerAdapter(
    data: List<String>,
    val onItemClick: (Int) -> Unit // 回调点击事件
) :
    BannerAdapter<String, AirplaneBannerAdapter.BannerViewHolders>(data) {
    /**
     * Each page view is created in code, not inflated from a layout. FIT_XY stretches the image to
     * fill both width and height, so the image's aspect ratio is not kept.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolders {
        val imageView: ImageView = ImageView(parent?.context)
        imageView.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
        imageView.scaleType = ImageView.ScaleType.FIT_XY;
        return BannerViewHolders(imageView)
    }

    override fun onBindView(
        holder: BannerViewHolders?, data: String?, position: Int,
        size: Int
    ) {
        // The path is appended to the host prefix, e.g. host plus "a/b.jpg". The trailing 0 is
        // passed to ImageUtil unchanged.
        ImageUtil.displayForBigImage(holder?.imageView, AppConfig.ImgHostUrl.plus(data), 0)
        // The listener is replaced on every bind, so a recycled page reports the position from its
        // latest bind.
        holder?.imageView?.setOnClickListener {
            onItemClick(position)
        }
    }

    inner class BannerViewHolders(var imageView: ImageView) :
        RecyclerView.ViewHolder(
            imageView
        )

}
