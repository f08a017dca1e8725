package com.telrorex.hhcx.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class ImageUtilKt {
    companion object {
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

                // A corner of zero or less skips rounding. Rounding is added after the center-crop
                // options, so the corners are cut on the cropped bitmap.
                if (corner > 0) {
                    options.apply(RequestOptions.bitmapTransform(RoundedCorners(corner)))
                }

                options.into(view)
            }
        }
    }
}
