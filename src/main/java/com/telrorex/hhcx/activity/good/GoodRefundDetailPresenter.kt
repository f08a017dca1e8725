/*
 * Loads an order's detail and its shipping-tracking info, and cancels a return, for the
 * return-detail screen, each with one request to the shared Retrofit service. Every method takes
 * the same path: it builds the call, runs it on the IO scheduler and delivers it on the Android
 * main thread. When the response code equals BaseActivity.SUCCESS_RESPONSE, the result goes to the
 * attached view; any other code shows the server's msg in a long toast. Transport failures go to
 * the view's error method. The view is read through mView, and when that is null the safe calls
 * drop the result without notice.
 */
package com.telrorex.hhcx.activity.good

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.good.ExpResponse
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 退货详情
 */
class GoodRefundDetailPresenter : BasePresenterImpl<GoodRefundDetailContract.View>(),
        GoodRefundDetailContract.Presenter {

    override fun cancelReturn(order_id: String) {
        // The `!!` throws a NullPointerException if MyRetrofit.retrofit has not been set, so the
        // client must exist before any of these three methods runs.
        val observable = MyRetrofit.retrofit!!
                .cancelReturn(order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(object : BaseResponseObserver<Any?>(mView) {
            override fun onSuccess(resBean: BaseResponse<Any?>?) {
                if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                    mView?.cancelSuccess()
                } else {
                    ToastUtil.showLong(resBean?.msg)
                }
            }

            override fun onFailure(e: Throwable) {
                mView?.error(e)
            }
        })
    }

    override fun getOrderDetail(order_id: String) {
        val observable = MyRetrofit.retrofit!!
                .getOrderDetail(order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(object : BaseResponseObserver<OrderDetailInfo?>(mView) {
            override fun onSuccess(resBean: BaseResponse<OrderDetailInfo?>?) {
                if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                    // The result may still be null with a success code, and detailSuccess receives
                    // it as it is.
                    mView?.detailSuccess(resBean?.result)
                } else {
                    ToastUtil.showLong(resBean?.msg)
                }
            }

            override fun onFailure(e: Throwable) {
                mView?.error(e)
            }
        })
    }

    override fun getExpInfo(order_id: String, is_return: String) {
        val observable = MyRetrofit.retrofit!!
                .getExpInfo(order_id, is_return)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(object : BaseResponseObserver<ExpResponse?>(mView) {
            override fun onSuccess(resBean: BaseResponse<ExpResponse?>?) {
                if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                    mView?.expSuccess(resBean?.result)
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
