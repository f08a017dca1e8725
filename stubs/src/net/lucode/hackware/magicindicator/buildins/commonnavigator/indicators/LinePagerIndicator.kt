// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served here): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.TextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

/**
 * A line at the bottom, under the current title, sliding to the next one as the pager scrolls.
 * [MODE_MATCH_EDGE]: as wide as the title; [MODE_WRAP_CONTENT]: as wide as its text.
 */
class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {

    var mode = MODE_MATCH_EDGE
    private var colors = intArrayOf()
    private val density = context.resources.displayMetrics.density
    /**
     * The line is fixed at 3dp here; the library lets its height, width, offsets and corner radius
     * be set.
     */
    private val lineHeight = 3 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val evaluator = ArgbEvaluator()
    private val line = RectF()
    private var titles: List<View> = emptyList()
    private var position = 0
    private var offset = 0f

    fun setColors(vararg colors: Int) {
        this.colors = colors
        invalidate()
    }

    override fun onPositionsChanged(titles: List<View>) {
        this.titles = titles.toList()
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float) {
        this.position = position
        this.offset = positionOffset
        invalidate()
    }

    /** Left and right edge of the line under [title]. */
    private fun edges(title: View): Pair<Float, Float> {
        if (mode == MODE_WRAP_CONTENT && title is TextView) {
            val textWidth = minOf(title.paint.measureText(title.text.toString()), title.width.toFloat())
            val left = title.left + (title.width - textWidth) / 2
            return left to left + textWidth
        }
        return title.left.toFloat() to title.right.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val current = titles.getOrNull(position) ?: return
        val next = titles.getOrNull(position + 1) ?: current
        val (l1, r1) = edges(current)
        val (l2, r2) = edges(next)
        line.set(l1 + (l2 - l1) * offset, height - lineHeight, r1 + (r2 - r1) * offset, height.toFloat())
        if (colors.isNotEmpty()) {
            val c1 = colors[position % colors.size]
            val c2 = colors[(position + 1) % colors.size]
            paint.color = evaluator.evaluate(offset, c1, c2) as Int
        }
        canvas.drawRoundRect(line, lineHeight / 2, lineHeight / 2, paint)
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_WRAP_CONTENT = 1
    }
}
