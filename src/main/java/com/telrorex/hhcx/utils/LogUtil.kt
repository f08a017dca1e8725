package com.telrorex.hhcx.utils

import android.util.Log

/**
 * Thin wrapper over android.util.Log; a null message is logged as "null", and calls without a tag
 * use the app tag "hhcx".
 */
object LogUtil {
    private const val TAG = "hhcx"

    @JvmStatic
    fun e(msg: String?) {
        // A null message is replaced by the text "null" so a log line is still written.
        Log.e(TAG, msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        Log.i(tag, msg ?: "null")
    }

    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }
}
