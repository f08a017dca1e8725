package com.telrorex.hhcx.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.telrorex.hhcx.MainApplication

/**
 * Shows toasts from any thread: off the main thread the toast is posted to the main looper. Calls
 * without a context use the application context; a null or empty message shows nothing.
 */
object ToastUtil {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showShort(msg: String?) {
        show(MainApplication.getContext(), msg, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showShort(context: Context, msg: String?) {
        // The application context stops the toast from holding on to an Activity.
        show(context.applicationContext, msg, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showLong(msg: String?) {
        show(MainApplication.getContext(), msg, Toast.LENGTH_LONG)
    }

    private fun show(context: Context, msg: String?, duration: Int) {
        if (msg.isNullOrEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show()
        } else {
            // Toast needs a Looper on the thread that creates it, so both creation and show happen
            // on the main thread.
            mainHandler.post { Toast.makeText(context, msg, duration).show() }
        }
    }
}
