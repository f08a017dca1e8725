// Stand-in for the zhpan IndicatorView (com.zhpan.indicator, not served here): only the members this app calls.
package com.zhpan.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.zhpan.indicator.enums.IndicatorSlideMode
import com.zhpan.indicator.enums.IndicatorStyle

/**
 * A row of dots, one per page of a ViewPager2, with the current page's dot in the checked color.
 * In [IndicatorSlideMode.WORM] the checked slider stretches towards the next dot while the pager scrolls.
 */
class IndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var normalColor = Color.LTGRAY
    private var checkedColor = Color.WHITE
    private var sliderWidth = 8 * resources.displayMetrics.density
    private var sliderHeight = 8 * resources.displayMetrics.density
    private var slideMode = IndicatorSlideMode.NORMAL
    private var style = IndicatorStyle.CIRCLE
    private var viewPager: ViewPager2? = null
    private var position = 0
    private var offset = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            this@IndicatorView.position = position
            offset = positionOffset
            invalidate()
        }

        override fun onPageSelected(position: Int) {
            if (offset == 0f) {
                this@IndicatorView.position = position
                invalidate()
            }
        }
    }

    fun setSliderColor(normalColor: Int, checkedColor: Int): IndicatorView {
        this.normalColor = normalColor
        this.checkedColor = checkedColor
        invalidate()
        return this
    }

    fun setSliderWidth(width: Float): IndicatorView {
        sliderWidth = width
        requestLayout()
        return this
    }

    fun setSliderHeight(height: Float): IndicatorView {
        sliderHeight = height
        requestLayout()
        return this
    }

    fun setSlideMode(mode: Int): IndicatorView {
        slideMode = mode
        invalidate()
        return this
    }

    fun setIndicatorStyle(style: Int): IndicatorView {
        this.style = style
        invalidate()
        return this
    }

    fun setupWithViewPager(viewPager: ViewPager2) {
        this.viewPager?.unregisterOnPageChangeCallback(pageCallback)
        this.viewPager = viewPager
        position = viewPager.currentItem
        offset = 0f
        viewPager.registerOnPageChangeCallback(pageCallback)
        requestLayout()
        invalidate()
    }

    private fun pageCount() = viewPager?.adapter?.itemCount ?: 0

    private val gap get() = sliderWidth

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = pageCount()
        val width = if (count > 0) count * sliderWidth + (count - 1) * gap else 0f
        setMeasuredDimension(
            resolveSize(width.toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(sliderHeight.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    /** Left edge of dot [index], the row being centered in the view. */
    private fun dotLeft(index: Int): Float {
        val count = pageCount()
        val rowWidth = count * sliderWidth + (count - 1) * gap
        return paddingLeft + (width - paddingLeft - paddingRight - rowWidth) / 2 + index * (sliderWidth + gap)
    }

    private fun drawSlider(canvas: Canvas, left: Float, right: Float, color: Int) {
        val top = paddingTop + (height - paddingTop - paddingBottom - sliderHeight) / 2
        rect.set(left, top, right, top + sliderHeight)
        paint.color = color
        // Any style other than CIRCLE is drawn with square corners in this stub, while the
        // library's ROUND_RECT style rounds them.
        val radius = if (style == IndicatorStyle.CIRCLE) sliderHeight / 2 else 0f
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount()
        if (count <= 1) return
        for (i in 0 until count) drawSlider(canvas, dotLeft(i), dotLeft(i) + sliderWidth, normalColor)
        val current = position.coerceIn(0, count - 1)
        val start = dotLeft(current)
        // Only WORM gets its own drawing here; every other mode, the library's SMOOTH, COLOR and
        // SCALE included, falls to the jumping slider below, whereas the library animates those
        // modes.
        if (slideMode == IndicatorSlideMode.WORM && current < count - 1 && offset > 0f) {
            // head runs ahead in the first half, the tail catches up in the second half
            val step = sliderWidth + gap
            val head = start + sliderWidth + step * minOf(offset * 2, 1f)
            val tail = start + step * maxOf(offset * 2 - 1, 0f)
            drawSlider(canvas, tail, head, checkedColor)
        } else {
            val checked = if (offset >= 0.5f && current < count - 1) current + 1 else current
            drawSlider(canvas, dotLeft(checked), dotLeft(checked) + sliderWidth, checkedColor)
        }
    }
}
