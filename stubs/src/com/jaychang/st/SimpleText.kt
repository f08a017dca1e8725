// Stand-in for SimpleText (com.jaychang.st, not served here): only the members this app calls.
package com.jaychang.st

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** A span of the text, from (inclusive) to (exclusive). */
data class Range(val from: Int, val to: Int)

/** Called when a clickable part of the text is tapped. */
fun interface OnTextClickListener {
    fun onClicked(text: CharSequence, range: Range, tag: Any?)
}

/**
 * Spannable text built step by step: [all] selects every occurrence of a word, then [textColor] and
 * [onClick] style the selection. Colors are resource ids, resolved with the context of the TextView
 * given to [onClick].
 */
class SimpleText private constructor(text: CharSequence) : SpannableString(text) {

    private var selected: List<Range> = emptyList()
    private val pendingColors = mutableListOf<Pair<Range, Int>>()

    /** Selects every occurrence of [target]. */
    fun all(target: String): SimpleText {
        val found = mutableListOf<Range>()
        if (target.isNotEmpty()) {
            val text = toString()
            var start = text.indexOf(target)
            while (start >= 0) {
                found.add(Range(start, start + target.length))
                start = text.indexOf(target, start + target.length)
            }
        }
        selected = found
        return this
    }

    /** Colors the selection. */
    fun textColor(@ColorRes colorRes: Int): SimpleText {
        selected.forEach { pendingColors.add(it to colorRes) }
        return this
    }

    /** Makes the selection clickable inside [textView], which gets a LinkMovementMethod. */
    fun onClick(textView: TextView, listener: OnTextClickListener): SimpleText {
        pendingColors.forEach { (range, res) ->
            setSpan(ForegroundColorSpan(ContextCompat.getColor(textView.context, res)),
                range.from, range.to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        pendingColors.clear()
        selected.forEach { range ->
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener.onClicked(subSequence(range.from, range.to), range, null)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // keeps the color of the text (or of a textColor span), no underline
                    ds.isUnderlineText = false
                }
            }, range.from, range.to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
        return this
    }

    companion object {
        @JvmStatic
        fun from(text: CharSequence): SimpleText = SimpleText(text)
    }
}
