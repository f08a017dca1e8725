// Stand-in for the NetEase Qiyu customer-service SDK (a chat service, not available here): only the members this app calls.
package com.qiyukf.unicorn.api.helper

import android.app.Activity
import android.content.Intent
import java.io.File

/** Takes a picked or recorded video result and hands it over as a file. */
class UnicornVideoPickHelper(private val activity: Activity, private val listener: UincornVideoSelectListener) {

    fun interface UincornVideoSelectListener {
        fun onVideoPicked(file: File, filePath: String)
    }

    fun onSelectLocalVideoResult(data: Intent?) = deliver(data)

    fun onCaptureVideoResult(data: Intent?) = deliver(data)

    private fun deliver(data: Intent?) {
        val file = PickedFiles.fromUri(activity, data?.data, "video_" + System.currentTimeMillis() + ".mp4") ?: return
        listener.onVideoPicked(file, file.absolutePath)
    }
}
