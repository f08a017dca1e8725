/*
 * Requests one article over Retrofit, does the network work on the IO scheduler and delivers
 * results on the main thread. A response counts as success only when its code equals
 * BaseActivity.SUCCESS_RESPONSE. Other codes show the server's message as a toast, and transport
 * errors go to the view's error handler.
 */
package com.telrorex.hhcx.activity.common

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.home.ArticleInfo
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ArticleDetailPresenter : BasePresenterImpl<ArticleDetailContract.View>(), ArticleDetailContract.Presenter {
    override fun getArticleDetail(banner_article_id: String) {
        // The double-bang throws if MyRetrofit has not built its service yet, so it must be set up
        // before this screen opens.
        val observable = MyRetrofit.retrofit!!.getArticleDetail(banner_article_id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(object : BaseResponseObserver<ArticleInfo>(mView) {
            override fun onSuccess(resBean: BaseResponse<out ArticleInfo>?) {
                if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                    // The result is passed on even when null; the view has to handle that case.
                    mView?.articleSuccess(resBean?.result)
                } else {
                    ToastUtil.showLong(resBean?.msg)
                }
            }

            override fun onFailure(e: Throwable) {
                mView?.error(e)
            }
        })
    }
}
