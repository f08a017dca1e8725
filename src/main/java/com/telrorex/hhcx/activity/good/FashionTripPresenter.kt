/*
 * Loads one page of goods for the view. The request runs on the IO scheduler and the reply is
 * handled on the main thread. A success code passes the result's data list to goodSuccess, any
 * other code shows the server message, and a thrown error goes to error. Only those last two paths
 * call finishRefresh here.
 */
package com.telrorex.hhcx.activity.good

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.home.GoodResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FashionTripPresenter : BasePresenterImpl<FashionTripContract.View>(), FashionTripContract.Presenter {
    override fun getGoodList(page_num: Int?, page_len: Int, type: String) {
        // The !! throws at once if MyRetrofit holds no retrofit instance.
        MyRetrofit.retrofit!!.getGoodList(page_num, page_len, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<GoodResponse>(mView, false) {
                    override fun onSuccess(resBean: BaseResponse<GoodResponse>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.goodSuccess(resBean?.result?.data)
                        } else {
                            ToastUtil.showLong(resBean?.msg);
                            mView?.finishRefresh()
                        }
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                        mView?.finishRefresh()
                    }
                })
    }
}
