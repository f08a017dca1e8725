package com.telrorex.hhcx.activity.common

import android.view.View
import android.webkit.WebViewClient
import com.jaeger.library.StatusBarUtil
import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseActivity
import kotlinx.android.synthetic.main.activity_webview.*

/**
 * Shows the page of the "url" extra, titled with the "title" extra when given, else with the
 * page's own title.
 */
class CommonWebViewActivity : BaseActivity() {
    override fun getContentResId() = R.layout.activity_webview

    override fun initView() {
        setToolBar()
        StatusBarUtil.setLightMode(this)
        back_iv.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        val title = intent.getStringExtra("title")
        title_tv.text = title
        web_view.settings.javaScriptEnabled = true
        web_view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
                if (title.isNullOrEmpty()) title_tv.text = view?.title
            }
        }
        web_view.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        if (web_view.canGoBack()) web_view.goBack() else super.onBackPressed()
    }
}
