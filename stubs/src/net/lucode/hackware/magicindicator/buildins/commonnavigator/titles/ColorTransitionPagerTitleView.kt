// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served here): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles

import android.animation.ArgbEvaluator
import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/** A title whose text color moves from [normalColor] to [selectedColor] as its page comes in. */
class ColorTransitionPagerTitleView(context: Context) : AppCompatTextView(context), IPagerTitleView {

    var normalColor: Int = 0
    var selectedColor: Int = 0
    private val evaluator = ArgbEvaluator()

    init {
        gravity = Gravity.CENTER
        val padding = (10 * context.resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
        // Unlike the library's title view, no end ellipsis is set here.
        setSingleLine()
    }

    override fun onSelectionFraction(fraction: Float) {
        setTextColor(evaluator.evaluate(fraction.coerceIn(0f, 1f), normalColor, selectedColor) as Int)
    }
}
