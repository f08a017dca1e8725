package com.telrorex.hhcx.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Counts the remaining pay time down, once a second, as "mm:ss" (or "hh:mm:ss" past an hour).
 * startTime takes the remaining time in seconds (the order's pay_remain_time); the listener hears
 * the start and the moment the count reaches zero. The count stops when the view is detached.
 */
class TimeRunTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface OnTimeViewListener {
        fun onTimeStart()
        fun onTimeEnd()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnTimeViewListener? = null
    private var endAt = 0L
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            // Rounds up to whole seconds, so 1 ms to 1000 ms left all show as 1 and zero shows
            // only once endAt is reached. For example, 2500 ms left gives (2500 + 999) / 1000 = 3.
            val left = ((endAt - SystemClock.elapsedRealtime()) + 999) / 1000
            if (left <= 0) {
                running = false
                text = format(0)
                listener?.onTimeEnd()
            } else {
                text = format(left)
                // Each tick works out the time from endAt again, so a late tick never adds drift;
                // it only shows a second late.
                handler.postDelayed(this, 1000)
            }
        }
    }

    /** Starts (or restarts) the countdown from remainSeconds seconds. */
    fun startTime(remainSeconds: Long) {
        handler.removeCallbacks(tick)
        // elapsedRealtime ignores changes to the wall clock. The end is fixed once here, and every
        // tick measures against it.
        endAt = SystemClock.elapsedRealtime() + remainSeconds * 1000
        running = true
        // A negative remainSeconds shows 00:00, and the first tick a second later reports the end.
        text = format(remainSeconds.coerceAtLeast(0))
        listener?.onTimeStart()
        handler.postDelayed(tick, 1000)
    }

    fun setTimeViewListener(listener: OnTimeViewListener?) {
        this.listener = listener
    }

    private fun format(seconds: Long): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        // 3725 s gives "01:02:05"; 125 s gives "02:05". Hours show only from 3600 s on.
        return if (h > 0) String.format("%02d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (running) {
            // Removing first means a reattach never leaves two ticks running. Posting at once
            // catches up on the time that passed while detached.
            handler.removeCallbacks(tick)
            handler.post(tick)
        }
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
