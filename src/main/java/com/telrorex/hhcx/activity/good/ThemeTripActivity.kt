/*
 * Shows goods passed as the "m_data" extra as pages in a ViewPager2 with a circular worm-style
 * indicator. Items flagged more are removed before the adapter sees them. The adapter is also
 * handed a callback that closes this screen.
 */
package com.telrorex.hhcx.activity.good

import androidx.core.content.ContextCompat

import com.telrorex.hhcx.MainApplication
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.good.ThemeTripVpAdapter
import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.model.home.GoodInfo
import com.zhpan.indicator.enums.IndicatorSlideMode
import com.zhpan.indicator.enums.IndicatorStyle

import kotlinx.android.synthetic.main.activity_viewpager2.*

/**
 * 主题旅游
 *
 */
class ThemeTripActivity : BaseActivity()  {

    // Becomes an empty list when the extra is absent, so the pager then has no pages.
    private var mData: ArrayList<GoodInfo> = arrayListOf()

    override fun initView() {
        setToolBar()

        mData = intent.getParcelableArrayListExtra("m_data") ?: arrayListOf()
        val adapter = ThemeTripVpAdapter(ArrayList(mData.filter { !it.more }), {  finish() })
        view_pager.adapter = adapter
        // ViewPager2 keeps up to five pages on each side of the current one alive instead of
        // recreating them.
        view_pager.offscreenPageLimit = 5

        // Falls back to the application context when mContext is null; the indicator is bound to
        // the pager only after the adapter has been set.
        indicator_view.setSliderColor(ContextCompat.getColor(mContext?:MainApplication.getContext(), R.color.color_AAAABB), ContextCompat.getColor(mContext?:MainApplication.getContext(), R.color.white))
            .setSliderWidth(resources.getDimension(R.dimen.dp_5))
            .setSliderHeight(resources.getDimension(R.dimen.dp_5))
            .setSlideMode(IndicatorSlideMode.WORM)
            .setIndicatorStyle(IndicatorStyle.CIRCLE)
            .setupWithViewPager(view_pager)

    }

    override fun getContentResId() = R.layout.activity_viewpager2
}
