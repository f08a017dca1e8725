package com.telrorex.hhcx.utils

import android.content.Context

class GetJsonDataUtil {
    /**
     * Reads the asset fileName as UTF-8 text; a missing or unreadable asset gives "".
     */
    fun getJson(context: Context, fileName: String): String {
        return try {
            // use closes the asset stream even when readText throws.
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            LogUtil.e("GetJsonDataUtil", "read $fileName failed: " + e.message)
            ""
        }
    }
}
