/*
 * Shows a dialog that pages horizontally through a list of goods, with a dot indicator bound to
 * the same pager. newInstance drops every entry whose more flag is set and stores the list and a
 * context in plain fields, so it has to be used before the dialog is shown. onViewCreated then
 * hands that list to the pager adapter, whose callback closes the dialog, and links the indicator
 * to the pager.
 */
package com.telrorex.hhcx.fragment.good

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2

import com.telrorex.hhcx.MainApplication
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.good.ThemeTripVpAdapter
import com.telrorex.hhcx.model.home.GoodInfo
import com.zhpan.indicator.IndicatorView
import com.zhpan.indicator.enums.IndicatorSlideMode
import com.zhpan.indicator.enums.IndicatorStyle

class ThemeTripFragment : DialogFragment() {

    var mData = ArrayList<GoodInfo>()
    var mContext: Context? = null

    companion object {
        fun newInstance(
            context: Context, data: ArrayList<GoodInfo>
        ): ThemeTripFragment {
            return ThemeTripFragment().apply {
                // Copies only the entries with more false, so the pages never show them; for
                // example, three goods with one flagged more give two pages.
                mData = ArrayList(data.filter { !it.more })
                mContext = context
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style is set before super creates the dialog so that the no-title style and the
        // dialog theme apply to it.
        setStyle(STYLE_NO_TITLE, R.style.dialog)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_viewpager2, container,true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter's callback closes this dialog, so any page can dismiss it.
        val vpAdapter = ThemeTripVpAdapter(mData) {
            dismiss()
        }
        view.findViewById<ViewPager2>(R.id.view_pager).adapter = vpAdapter
        // Keeps up to five pages on each side of the current one built, so paging through nearby
        // items does not rebuild them.
        view.findViewById<ViewPager2>(R.id.view_pager).offscreenPageLimit = 5
        view.findViewById<IndicatorView>(R.id.indicator_view)
            .setSliderColor(
                ContextCompat.getColor(mContext?:MainApplication.getContext(),R.color.color_AAAABB),
                ContextCompat.getColor(mContext?:MainApplication.getContext(),R.color.white))
            .setSliderWidth(resources.getDimension(R.dimen.dp_5))
            .setSliderHeight(resources.getDimension(R.dimen.dp_5))
            .setSlideMode(IndicatorSlideMode.WORM)
            .setIndicatorStyle(IndicatorStyle.CIRCLE)
            .setupWithViewPager(view.findViewById<ViewPager2>(R.id.view_pager))

    }
}
