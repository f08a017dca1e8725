// Stand-in for SmartRefreshLayout 1.x (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ScrollView
import androidx.core.view.ScrollingView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Wraps one content view. Pulling the content down at its top and letting go past a threshold calls the
 * refresh listener (the content stays shifted until [finishRefresh]); scrolling a RecyclerView to its end,
 * or pulling up at the end, calls the load-more listener, unless [setNoMoreData] (true) was set. Only one
 * of the two runs at a time.
 */
class SmartRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var refreshing = false
    private var loadingMore = false
    private var noMoreData = false

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val triggerDistance = 70 * resources.displayMetrics.density
    private var downY = 0f
    private var dragDirection = 0 // 1: pulling down, -1: pulling up
    private var scrollTarget: View? = null

    private val endScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) startLoadMore()
        }
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }

    /** true: everything is loaded, load-more no longer fires; false: it fires again. */
    fun setNoMoreData(noMoreData: Boolean) {
        this.noMoreData = noMoreData
        if (noMoreData) loadingMore = false
    }

    fun finishRefresh() {
        refreshing = false
        content()?.animate()?.translationY(0f)?.setDuration(200)?.start()
    }

    fun finishLoadMore() {
        loadingMore = false
    }

    private fun content(): View? = if (childCount > 0) getChildAt(0) else null

    private fun canRefresh() = refreshListener != null && !refreshing && !loadingMore
    private fun canLoadMore() = loadMoreListener != null && !refreshing && !loadingMore && !noMoreData

    private fun startRefresh() {
        if (!canRefresh()) return
        refreshing = true
        // Unlike the library, which pulls a header view into the space above the content while
        // refreshing, this stub draws no header: it only keeps the content shifted down by the
        // trigger distance, leaving that gap empty until finishRefresh slides it back.
        content()?.animate()?.translationY(triggerDistance)?.setDuration(200)?.start()
        refreshListener?.onRefresh(this)
    }

    private fun startLoadMore() {
        if (!canLoadMore()) return
        loadingMore = true
        // No footer view appears while loading more, unlike the library, which shows one below the
        // content; here the content springs back on release and only the listener call marks the
        // load.
        loadMoreListener?.onLoadMore(this)
    }

    /** The view that really scrolls: the content itself or the first scrolling view inside it. */
    private fun findScrollTarget(view: View): View? {
        if (view is ScrollingView || view is AbsListView || view is ScrollView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findScrollTarget(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    private fun target(): View? {
        val content = content() ?: return null
        val found = findScrollTarget(content) ?: content
        if (found !== scrollTarget) {
            (scrollTarget as? RecyclerView)?.removeOnScrollListener(endScrollListener)
            (found as? RecyclerView)?.addOnScrollListener(endScrollListener)
            scrollTarget = found
        }
        return found
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val target = target() ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragDirection = 0
            }
            MotionEvent.ACTION_MOVE -> detectDrag(target, ev.y - downY)
        }
        return dragDirection != 0
    }

    private fun detectDrag(target: View, dy: Float) {
        if (dragDirection != 0 || abs(dy) <= touchSlop) return
        if (dy > 0 && canRefresh() && !target.canScrollVertically(-1)) dragDirection = 1
        else if (dy < 0 && canLoadMore() && !target.canScrollVertically(1)) dragDirection = -1
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val content = content() ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                target()?.let { detectDrag(it, event.y - downY) }
                if (dragDirection == 0) return true
                // half the finger's way, at most twice the threshold
                val offset = (event.y - downY) / 2
                content.translationY = if (dragDirection > 0) min(max(offset, 0f), triggerDistance * 2)
                else max(min(offset, 0f), -triggerDistance * 2)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val pulled = abs(content.translationY) >= triggerDistance
                val direction = dragDirection
                dragDirection = 0
                content.animate().translationY(0f).setDuration(200).start()
                if (pulled && event.actionMasked == MotionEvent.ACTION_UP) {
                    if (direction > 0) startRefresh() else if (direction < 0) startLoadMore()
                }
            }
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            width = max(width, child.measuredWidth + lp.leftMargin + lp.rightMargin)
            height = max(height, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val left = paddingLeft + lp.leftMargin
            val top = paddingTop + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
        target()
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
