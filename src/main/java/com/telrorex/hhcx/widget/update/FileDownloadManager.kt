/*
 * Downloads an update APK and opens the installer on it. startDownload checks the URL and storage,
 * picks a file name, shows the progress dialog and enqueues one OkHttp call. The response is
 * streamed on OkHttp's thread into a ".tmp" file; progress and the final result are posted to the
 * main handler, because the dialog and its views are touched only on the main thread. On success
 * the temp file is renamed to the APK and install hands it to the system. The call field is kept
 * so the dialog's cancel button can stop the transfer.
 */
package com.telrorex.hhcx.widget.update

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import com.telrorex.hhcx.R
import com.telrorex.hhcx.utils.ToastUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Downloads the new version's APK with OkHttp into the app's external files dir
 * (Download/), showing the progress in a dialog that can cancel it, then hands the file to the
 * package installer through the app's FileProvider.
 */
class FileDownloadManager(private val context: Context) {

    companion object {
        /**
         * This must equal the authority of a FileProvider the app declares, and that provider's
         * paths must cover the external Download dir; otherwise getUriForFile throws.
         */
        const val AUTHORITY = "com.telrorex.hhcx.fileProvider"
        private const val APK_MIME = "application/vnd.android.package-archive"
        private const val DEFAULT_NAME = "hhcx_update.apk"
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var call: Call? = null
    private var dialog: Dialog? = null
    private var progressBar: ProgressBar? = null
    private var progressText: TextView? = null

    fun startDownload(url: String) {
        val httpUrl = url.toHttpUrlOrNull()
        if (httpUrl == null) {
            ToastUtil.showShort("下载地址无效")
            return
        }
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // getExternalFilesDir can return null when shared storage is unavailable. mkdirs is
        // attempted only when the dir does not exist yet.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            ToastUtil.showShort("存储不可用，无法下载")
            return
        }
        // "/files/app-2.apk" gives "app-2.apk". "/get?id=3" has the last segment "get", which has
        // no .apk ending, so DEFAULT_NAME is used. A trailing slash leaves an empty last segment,
        // which this filter skips.
        val lastSegment = httpUrl.pathSegments.lastOrNull { it.isNotEmpty() }
        val name = if (lastSegment != null && lastSegment.endsWith(".apk", true)) lastSegment else DEFAULT_NAME
        val apk = File(dir, name)
        // Writing into the temp file keeps a half-written download from ever sitting under the
        // final APK name.
        val temp = File(dir, "$name.tmp")

        showProgressDialog()
        call = OkHttpClient().newCall(Request.Builder().url(httpUrl).build())
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // This runs on OkHttp's thread, and the catch in onResponse also calls it. A user
                // cancel also lands here, so the toast is skipped when isCanceled is true.
                temp.delete()
                mainHandler.post {
                    dismissDialog()
                    if (!call.isCanceled()) ToastUtil.showShort("下载失败，请稍后再试")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body
                    // A non-2xx status or a missing body is turned into an IOException, so it
                    // takes the same failure path as a network error.
                    if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code}")
                    // contentLength is -1 when the length is unknown. The progress block is then
                    // skipped and the bar stays at 0 until the download ends.
                    val total = body.contentLength()
                    var done = 0L
                    var lastPercent = -1
                    body.byteStream().use { input ->
                        temp.outputStream().use { output ->
                            val buffer = ByteArray(8 * 1024)
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) break
                                output.write(buffer, 0, read)
                                done += read
                                if (total > 0) {
                                    // For example, 3,500,000 of 7,000,000 bytes gives 50. A post
                                    // is made only when the percent changes, so there are at most
                                    // about 101 posts rather than one per 8 KB buffer.
                                    val percent = (done * 100 / total).toInt()
                                    if (percent != lastPercent) {
                                        lastPercent = percent
                                        mainHandler.post { showProgress(percent) }
                                    }
                                }
                            }
                        }
                    }
                    // The old APK is removed first because File.renameTo onto an existing file
                    // behaves differently across platforms.
                    if (apk.exists()) apk.delete()
                    if (!temp.renameTo(apk)) throw IOException("rename failed")
                    mainHandler.post {
                        dismissDialog()
                        install(apk)
                    }
                } catch (e: IOException) {
                    // Read, write, HTTP and rename errors all go through onFailure, which deletes
                    // the temp file and closes the dialog.
                    onFailure(call, e)
                } finally {
                    // The response is closed on every path, including success, so the connection
                    // is released.
                    response.close()
                }
            }
        })
    }

    private fun showProgressDialog() {
        val d = Dialog(context, R.style.CustomDialog)
        d.setContentView(R.layout.download_dialog_layout)
        // Back cannot dismiss the dialog; only the negative button ends it, and that button also
        // cancels the call.
        d.setCancelable(false)
        d.findViewById<TextView>(R.id.title).text = "正在下载新版本"
        progressText = d.findViewById(R.id.message)
        progressBar = d.findViewById(R.id.process)
        progressBar?.visibility = View.VISIBLE
        d.findViewById<View>(R.id.positive).visibility = View.GONE
        d.findViewById<View>(R.id.line_dialog).visibility = View.GONE
        d.findViewById<TextView>(R.id.negative).text = "取消下载"
        // The cancel makes the enqueued call fail. Its onFailure later calls dismissDialog again,
        // which is harmless because the dialog field is already null.
        d.findViewById<View>(R.id.negative).setOnClickListener {
            call?.cancel()
            dismissDialog()
        }
        showProgress(0)
        dialog = d
        d.show()
    }

    private fun showProgress(percent: Int) {
        progressBar?.progress = percent
        progressText?.text = "已下载 $percent%"
    }

    private fun dismissDialog() {
        // The dismiss runs only if the dialog is still showing, and clearing the field makes
        // repeated calls no-ops.
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    private fun install(apk: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(context, AUTHORITY, apk)
        } else {
            Uri.fromFile(apk)
        }
        intent.setDataAndType(uri, APK_MIME)
        // NEW_TASK is required because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtil.showShort("无法打开安装程序")
        }
    }
}
