package com.telrorex.hhcx.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class ImageUtil {
    companion object {
        /**
         * Loads url center-cropped into view; corner > 0 rounds the corners by that many pixels
         * (100 on an avatar makes it round). A null view loads nothing.
         */
        fun displayImage(view: ImageView?, url: String?, corner: Int = 0) {
            if (view == null) return
            val options = if (corner > 0) RequestOptions().transform(CenterCrop(), RoundedCorners(corner)) else RequestOptions.centerCropTransform()
            Glide.with(view).load(url).apply(options).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(view)
        }

        /**
         * Loads url uncropped (the view's scaleType fits it), for banners and large pictures; corner
         * > 0 rounds the corners.
         */
        fun displayForBigImage(view: ImageView?, url: String?, corner: Int) {
            if (view == null) return
            val options = if (corner > 0) RequestOptions.bitmapTransform(RoundedCorners(corner)) else RequestOptions()
            Glide.with(view).load(url).apply(options).diskCacheStrategy(DiskCacheStrategy.ALL).into(view)
        }

        /**
         * A null context skips loading entirely, so the view keeps whatever it showed before. A
         * null placeholder or error falls back to -1, which is passed to Glide as the resource id.
         */
        fun fitCenter(context: Context?, res: String?, view: ImageView, corner: Int = 0,placeholder:Int?,error:Int?) {
            context?.let {
                val options = Glide.with(it).load(res)
                    .dontAnimate()
                    .dontTransform()
                    .placeholder(placeholder?:-1)
                    .error(error?:-1)
                    .apply(RequestOptions.centerCropTransform())
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

                // A corner of zero or less skips rounding. Rounding is added after the center crop
                // (the two together, as one transform replaces another), so the corners are cut on
                // the cropped bitmap.
                if (corner > 0) {
                    options.transform(CenterCrop(), RoundedCorners(corner))
                }

                options.into(view)
            }
        }
    }
}
