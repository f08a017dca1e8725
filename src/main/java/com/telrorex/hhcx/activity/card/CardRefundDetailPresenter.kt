/*
 * Sends a cancel-refund request for one order and reports the result to the attached view. The
 * request runs on an IO thread and the callbacks run on the main thread. A success code calls
 * cancelSuccess, any other code shows the server msg as a long toast, and a thrown error is passed
 * to error.
 */
package com.telrorex.hhcx.activity.card

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CardRefundDetailPresenter : BasePresenterImpl<CardRefundDetailContract.View>(), CardRefundDetailContract.Presenter {
    override fun cancelRefund(order_id: String) {
        // MyRetrofit.retrofit must be set before this call, because the !! throws otherwise.
        MyRetrofit.retrofit!!.cancelRefund(order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.cancelSuccess()
                        } else
                            ToastUtil.showLong(resBean?.msg)
                    }

                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }
                })
    }
}
