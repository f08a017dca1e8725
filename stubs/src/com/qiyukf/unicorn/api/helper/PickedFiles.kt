// Stand-in for the NetEase Qiyu customer-service SDK (a chat service, not available here): only the members this app calls.
package com.qiyukf.unicorn.api.helper

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/** Turns a picked or captured media result into a local file (content is copied to the cache). */
internal object PickedFiles {

    fun fromUri(context: Context, uri: Uri?, fallbackName: String): File? {
        uri ?: return null
        if (uri.scheme == null || uri.scheme == "file") return uri.path?.let { File(it) }?.takeIf { it.exists() }
        return try {
            val target = File(dir(context), displayName(context, uri) ?: fallbackName)
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { i -> target.outputStream().use { o -> i.copyTo(o) } }
            target
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun fromBitmap(context: Context, bitmap: Bitmap?, name: String): File? {
        bitmap ?: return null
        val target = File(dir(context), name)
        target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return target
    }

    private fun dir(context: Context) = File(context.cacheDir, "unicorn").apply { mkdirs() }

    private fun displayName(context: Context, uri: Uri): String? = try {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }
}
