/*
 * Fetches one page of goods for a view that supports pull-to-refresh. The request runs on the IO
 * scheduler and its result is delivered on the Android main thread. A success code passes the
 * goods list to the view; any other outcome also ends the view's refresh.
 */
package com.telrorex.hhcx.fragment

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.home.GoodResponse
import com.telrorex.hhcx.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LivePresenter : BasePresenterImpl<LiveContract.View>(), LiveContract.Presenter {

    override fun getGoodList(page_num: Int?, page_len: Int, type: String) {
        MyRetrofit.retrofit!!.getGoodList(page_num, page_len, type).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<GoodResponse>(mView, false) {

                override fun onSuccess(resBean: BaseResponse<GoodResponse>?) {
                    // A null response or any code other than SUCCESS_RESPONSE takes the else
                    // branch, which toasts the server message and finishes the refresh.
                    if (resBean?.code ==  BaseActivity.SUCCESS_RESPONSE) {
                        mView?.goodSuccess(resBean?.result?.data)
                    }else {
                        ToastUtil.showLong(resBean?.msg)
                        mView?.finishRefresh()
                    }
                }
                // The refresh is finished before the error reaches the view.
                override fun onFailure(e: Throwable) {
                    mView?.finishRefresh()
                    mView?.error(e)
                }
            })
    }
}
