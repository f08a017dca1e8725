package com.telrorex.hhcx.activity.photo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The crop frame of PreviewActivity (id clipview in sp_crop_image): a centred square, with the
 * area around it dimmed. It draws only; the picture below it is moved by the user.
 */
class ClipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val dimPaint = Paint().apply { color = Color.parseColor("#99000000") }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2f * context.resources.displayMetrics.density
    }
    private val path = Path()

    /** The square, in this view's coordinates: 80 % of the shorter side, centred. */
    val clipRect: RectF
        get() = clipRectFor(width, height)

    /** The square this view draws when it is w x h pixels (for a view laid over it, of the same size). */
    fun clipRectFor(w: Int, h: Int): RectF {
        val side = minOf(w, h) * 0.8f
        val left = (w - side) / 2f
        val top = (h - side) / 2f
        return RectF(left, top, left + side, top + side)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rect = clipRect
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addRect(rect, Path.Direction.CW)
        canvas.drawPath(path, dimPaint)
        canvas.drawRect(rect, borderPaint)
    }
}
