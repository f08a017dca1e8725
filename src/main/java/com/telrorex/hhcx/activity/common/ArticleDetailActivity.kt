/*
 * Shows one article: the id from the "m_data" extra goes to ArticleDetailPresenter, which fetches
 * the article and calls back articleSuccess. That callback puts the title in the toolbar text and
 * the HTML-wrapped content into the WebView. The presenter is created and attached in initView, so
 * the request can only start after the view is ready.
 */
package com.telrorex.hhcx.activity.common

import android.view.View
import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.home.ArticleInfo
import com.telrorex.hhcx.utils.StringUtils
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_webview.*

class ArticleDetailActivity : BaseMvpActivity<ArticleDetailContract.View, ArticleDetailPresenter>(), ArticleDetailContract.View {
    override fun getContentResId() = R.layout.activity_webview

    private var mPresenter:ArticleDetailPresenter? = null

    override fun initView() {
        setToolBar()

        StatusBarUtil.setLightMode(this@ArticleDetailActivity)
        back_iv.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })

        mPresenter = ArticleDetailPresenter().apply {
            attachView(this@ArticleDetailActivity)
        }

        // A missing extra is sent as an empty id rather than skipping the request.
        mPresenter?.getArticleDetail(intent.getStringExtra("m_data")?:"")

    }

    override fun articleSuccess(article: ArticleInfo?) {
        // The article may be null, which leaves the title empty and loads an empty body.
        title_tv.text = article?.title

        // A null base URL means relative links and images inside the content have no host to
        // resolve against.
        web_view.loadDataWithBaseURL(
            null, StringUtils.getHtmlData(article?.content?:""),
            "text/html", "utf-8", null
        )

        web_view.isHorizontalScrollBarEnabled = false
        web_view.isVerticalScrollBarEnabled = false
    }



}
