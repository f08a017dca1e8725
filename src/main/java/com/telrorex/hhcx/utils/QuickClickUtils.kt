package com.telrorex.hhcx.utils

import android.os.SystemClock

/**
 * Guards click handlers against double taps: isFastClick() is true when the previous accepted click
 * was less than MIN_INTERVAL ms ago (the caller then ignores the click).
 */
object QuickClickUtils {
    private const val MIN_INTERVAL = 1000L
    private var lastClickTime = 0L

    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // One timestamp is shared by all buttons. Rejected taps do not move lastClickTime, so the
        // window counts from the last accepted click.
        if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }
}
