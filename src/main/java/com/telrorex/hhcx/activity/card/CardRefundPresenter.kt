/*
 * Both requests follow the same path. The MyRetrofit call is subscribed on an IO thread, its reply
 * is observed on the main thread, and the anonymous BaseResponseObserver turns the response into a
 * view call. Only a code equal to BaseActivity.SUCCESS_RESPONSE reaches the view's success method.
 * Any other code, including the null code of a null response, shows the server msg in a long
 * toast, and a thrown error is passed to the view's error.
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

/**
 * Presenter for refund and return requests; a refund reports success through refundSuccess, a
 * return through returnSuccess.
 */
class CardRefundPresenter : BasePresenterImpl<CardRefundContract.View>(), CardRefundContract.Presenter {
    /**
     * order_id, reason and extra_info go to the endpoint unchanged. retrofit must already be set,
     * because the !! throws a NullPointerException otherwise.
     */
    override fun applyRefund(order_id: String, reason: String, extra_info: String) {
        MyRetrofit.retrofit!!.applyRefund(order_id, reason, extra_info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.refundSuccess()
                        } else
                            ToastUtil.showLong(resBean?.msg)
                    }

                    override fun onFailure(e: Throwable) {
                        // mView is read when the callback runs, so a view detached before the
                        // reply gets nothing.
                        mView?.error(e)
                    }
                })
    }

    /**
     * Same flow as applyRefund but against the return endpoint; success calls returnSuccess.
     */
    override fun applyReturn(order_id: String, reason: String, extra_info: String) {
        MyRetrofit.retrofit!!.applyReturn(order_id, reason, extra_info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.returnSuccess()
                        } else
                            ToastUtil.showLong(resBean?.msg)
                    }

                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }
                })
    }
}
