/*
 * Pairs the article screen's single success callback with its single fetch request, exchanged
 * through BasePresenter and BaseView.
 */
package com.telrorex.hhcx.activity.common

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.home.ArticleInfo

object ArticleDetailContract {
    interface View:BaseView {
        fun articleSuccess(article: ArticleInfo?)
    }

    interface Presenter:BasePresenter<View> {
        fun getArticleDetail(banner_article_id: String)
    }
}
