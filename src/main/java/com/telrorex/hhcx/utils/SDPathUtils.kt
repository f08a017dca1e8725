package com.telrorex.hhcx.utils

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object SDPathUtils {
    /**
     * Writes bitmap as JPEG (quality 100) to filesDir/images/fileName, replacing any earlier file;
     * returns the file, or null when writing failed.
     */
    @JvmStatic
    fun saveBitmap(fileName: String, bitmap: Bitmap, context: Context): File? {
        // filesDir is app-private storage and needs no storage permission.
        val dir = File(context.filesDir, "images")
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, fileName)
        return try {
            // FileOutputStream truncates an existing file of that name, and use closes it even
            // when compress throws.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            file
        } catch (e: Exception) {
            LogUtil.e("SDPathUtils", "saveBitmap failed: " + e.message)
            null
        }
    }
}
