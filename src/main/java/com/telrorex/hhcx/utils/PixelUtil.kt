package com.telrorex.hhcx.utils

import android.content.Context

object PixelUtil {
    /** Converts dp to whole pixels for the display density, rounded to the nearest pixel. */
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int {
        // Adding 0.5f rounds: at density 2.75, 10dp gives 27.5 + 0.5 = 28px.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
