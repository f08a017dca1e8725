// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served here): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * A horizontally scrolling row of titles from [adapter], with the adapter's indicator drawn over them.
 * Titles take the colors of the pager position; the selected one is scrolled into view.
 */
class CommonNavigator(context: Context) : FrameLayout(context) {

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            if (parent != null) build()
        }

    private val titles = mutableListOf<View>()
    private var indicator: View? = null
    private var scrollView: HorizontalScrollView? = null
    private var selected = 0
    private var scrollPosition = 0
    private var scrollOffset = 0f

    /** Called by MagicIndicator when this navigator is set on it. */
    fun onAttachToMagicIndicator() = build()

    private fun build() {
        removeAllViews()
        titles.clear()
        val adapter = adapter ?: return
        val scroll = HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false }
        val container = FrameLayout(context)
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        for (i in 0 until adapter.getCount()) {
            val title = adapter.getTitleView(context, i) as View
            row.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
            titles.add(title)
        }
        container.addView(row, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        indicator = adapter.getIndicator(context) as View?
        indicator?.let { container.addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)) }
        scroll.addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        scroll.isFillViewport = true
        addView(scroll, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        scrollView = scroll
        selected = selected.coerceIn(0, maxOf(0, titles.size - 1))
        onPageScrolled(selected, 0f)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        (indicator as? IPagerIndicator)?.let {
            it.onPositionsChanged(titles)
            it.onPageScrolled(scrollPosition, scrollOffset)
        }
        if (changed) scrollToSelected(false)
    }

    /**
     * The title row is not scrolled while the pager is dragged; it moves only on onPageSelected
     * and after a layout change, whereas the library's navigator by default scrolls the row along
     * with the drag.
     */
    fun onPageScrolled(position: Int, positionOffset: Float) {
        if (titles.isEmpty()) return
        scrollPosition = position
        scrollOffset = positionOffset
        titles.forEachIndexed { i, title ->
            val fraction = when (i) {
                position -> 1f - positionOffset
                position + 1 -> positionOffset
                else -> 0f
            }
            (title as? IPagerTitleView)?.onSelectionFraction(fraction)
        }
        (indicator as? IPagerIndicator)
            ?.onPageScrolled(position, positionOffset)
    }

    fun onPageSelected(position: Int) {
        selected = position
        scrollToSelected(true)
    }

    fun onPageScrollStateChanged(state: Int) {
        // settled: show the selected page exactly
        if (state == 0) onPageScrolled(selected, 0f)
    }

    private fun scrollToSelected(smooth: Boolean) {
        val scroll = scrollView ?: return
        val title = titles.getOrNull(selected) ?: return
        val x = title.left + title.width / 2 - scroll.width / 2
        if (smooth) scroll.smoothScrollTo(x, 0) else scroll.scrollTo(x, 0)
    }
}
