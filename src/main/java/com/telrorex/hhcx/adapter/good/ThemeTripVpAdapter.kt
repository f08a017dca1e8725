/*
 * Each trip page shows a cover image, title, subtitle and HTML details, and its close button calls
 * onCloseClick with no arguments. The details go into a WebView that is built on every bind and
 * placed inside the layout container.
 */
package com.telrorex.hhcx.adapter.good

import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.home.GoodInfo
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.StringUtils

class ThemeTripVpAdapter(data: ArrayList<GoodInfo>?, val onCloseClick: () -> Unit) : BaseQuickAdapter<GoodInfo, BaseViewHolder>(R.layout.item_theme_trip, data) {
    override fun convert(helper: BaseViewHolder, item: GoodInfo) {
        // A null or empty pics list loads the image host alone.
        ImageUtil.displayImage(helper.getView(R.id.pic),AppConfig.ImgHostUrl + (item.pics?.firstOrNull() ?: ""),0)
        helper.getView<ImageView>(R.id.close).setOnClickListener { onCloseClick.invoke() }
        helper.getView<TextView>(R.id.title).text = item.name
        helper.getView<TextView>(R.id.sub_title).text = item.tips
        // A recycled or rebound page drops its earlier WebView first, so it shows only this item's
        // details.
        helper.getView<LinearLayout>(R.id.layout).removeAllViews()
        val webView = WebView(helper.getView<LinearLayout>(R.id.layout).context)
        // Null details become an empty string before getHtmlData wraps them. With a null base URL
        // the page loads as about:blank, so relative links resolve against no host.
        webView.loadDataWithBaseURL(
            null,
            StringUtils.getHtmlData(item.details?:""),
            "text/html",
            "utf-8",
            null
        )
        // Both scrollbars are hidden on the WebView itself.
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        helper.getView<LinearLayout>(R.id.layout).addView(webView)
    }
}
