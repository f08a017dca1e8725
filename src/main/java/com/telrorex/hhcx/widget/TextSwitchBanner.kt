/*
 * Scrolls a list of text lines through a TextSwitcher on a main-looper timer. update loads the
 * lines and shows the first at once, and start schedules the one next runnable, which advances
 * index and reschedules itself. Attaching the switcher to a window restarts the timer and
 * detaching cancels it. index is shared by the timer and the tap listener.
 */
package com.telrorex.hhcx.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telrorex.hhcx.R

/**
 * Scrolls the given texts upward through a TextSwitcher, one line every INTERVAL ms, in a loop.
 * A tap reports the line being shown. Scrolling stops while the switcher is detached.
 */
class TextSwitchBanner(private val context: Context, private val switcher: TextSwitcher) {

    companion object {
        private const val INTERVAL = 3000L
        private const val ANIM_DURATION = 500L
    }

    private val texts = arrayListOf<String>()
    private var index = 0
    private var onItemClick: ((View, Int) -> Unit)? = null
    private val handler = Handler(Looper.getMainLooper())
    private val next = object : Runnable {
        override fun run() {
            if (texts.size > 1) {
                // Wraps around: with three lines, index 2 becomes (2 + 1) % 3 = 0. With one line
                // or none, the runnable does not reschedule, so the loop stops.
                index = (index + 1) % texts.size
                switcher.setText(texts[index])
                handler.postDelayed(this, INTERVAL)
            }
        }
    }

    init {
        // setFactory builds the switcher's views; it is skipped when the switcher already has
        // children, for example from its layout.
        if (switcher.childCount == 0) {
            switcher.setFactory {
                TextView(context).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    setTextColor(ContextCompat.getColor(context, R.color.color_14151A))
                    gravity = Gravity.CENTER_VERTICAL
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }
            }
        }
        // Offsets are fractions of the view's own height: the new line slides in from one height
        // below, and the old one slides out to one height above.
        switcher.inAnimation = slide(1f, 0f)
        switcher.outAnimation = slide(0f, -1f)
        switcher.setOnClickListener { v ->
            if (index < texts.size) onItemClick?.invoke(v, index)
        }
        switcher.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                handler.removeCallbacks(next)
            }
        })
    }

    private fun slide(fromY: Float, toY: Float): Animation =
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY
        ).apply { duration = ANIM_DURATION }

    /** Replaces the lines and starts again from the first one. */
    fun update(texts: ArrayList<String>) {
        this.texts.clear()
        this.texts.addAll(texts)
        index = 0
        switcher.setCurrentText(if (this.texts.isEmpty()) "" else this.texts[0])
        start()
    }

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        onItemClick = listener
    }

    private fun start() {
        // Removing first keeps a single pending runnable, so an update while attached does not
        // double the scrolling speed.
        handler.removeCallbacks(next)
        if (texts.size > 1) handler.postDelayed(next, INTERVAL)
    }
}
