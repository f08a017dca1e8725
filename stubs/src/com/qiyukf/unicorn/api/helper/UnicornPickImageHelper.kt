// Stand-in for the NetEase Qiyu customer-service SDK (a chat service, not available here): only the members this app calls.
package com.qiyukf.unicorn.api.helper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import java.io.File

/** Picks an image from the album (or takes the camera's result) and hands it over as a file. */
class UnicornPickImageHelper(private val activity: Activity, private val callback: SendImageCallback) {

    fun interface SendImageCallback {
        /** [close]: the picking is over. */
        fun sendImage(file: File, path: String, close: Boolean)
    }

    /** Opens the album; the result comes back to the activity under [requestCode]. */
    fun goUnicornAlbum(requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*")
        activity.startActivityForResult(intent, requestCode)
    }

    fun onAlbumResult(data: Intent?) {
        val file = PickedFiles.fromUri(activity, data?.data, "image_" + System.currentTimeMillis() + ".jpg") ?: return
        callback.sendImage(file, file.absolutePath, true)
    }

    /**
     * The camera's photo (its Uri, or the thumbnail in the "data" extra). The SDK would show it in a
     * preview under [processRequestCode]; this stand-in has no preview and sends it at once.
     */
    @Suppress("UNUSED_PARAMETER", "DEPRECATION")
    fun onCapturePhotoResult(data: Intent?, processRequestCode: Int) {
        val name = "photo_" + System.currentTimeMillis() + ".jpg"
        val file = PickedFiles.fromUri(activity, data?.data, name)
            ?: PickedFiles.fromBitmap(activity, data?.extras?.get("data") as? Bitmap, name)
            ?: return
        callback.sendImage(file, file.absolutePath, true)
    }
}
