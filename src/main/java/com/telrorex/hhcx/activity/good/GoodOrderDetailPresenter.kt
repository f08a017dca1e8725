/*
 * Drives the goods order detail screen by loading the order, requesting a prepay for a payment
 * type, cancelling with a reason, fetching shipping info and confirming receipt. Each method
 * starts an independent Retrofit call on the IO scheduler, observes it on the Android main thread
 * and routes the reply through a BaseResponseObserver built with the current view. Replies whose
 * code equals BaseActivity.SUCCESS_RESPONSE reach the matching GoodOrderDetailContract.View
 * callback, other codes only show the server msg as a long toast, and thrown errors go to the
 * view's error method. The presenter keeps no state of its own between calls.
 */
package com.telrorex.hhcx.activity.good

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.model.good.ExpResponse
import com.telrorex.hhcx.model.user.CancelOrderResponse
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GoodOrderDetailPresenter : BasePresenterImpl<GoodOrderDetailContract.View>(), GoodOrderDetailContract.Presenter {
    override fun getOrderDetail(order_id: String) {
        // The callbacks read mView again when the reply arrives, so if it is null by then the view
        // call is skipped.
        MyRetrofit.retrofit!!.getOrderDetail(order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            // For example, a success code with a null result calls
                            // detailSuccess(null), while a non-null result must already be an
                            // OrderDetailInfo because the cast throws otherwise.
                            mView?.detailSuccess(if (resBean.result != null) resBean.result as OrderDetailInfo else null)
                        } else ToastUtil.showLong(resBean?.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }

                })
    }

    override fun orderPrepay(pay_type: String, order_id: String) {
        MyRetrofit.retrofit!!.orderPrepay(pay_type, order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            // The prepay reply is cast to OrderResponse, a type from the flight
                            // model package, so the server's result must deserialize to that
                            // class.
                            mView?.prepaySuccess(if (resBean.result != null) resBean.result as OrderResponse else null)
                        } else ToastUtil.showLong(resBean?.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }

                })
    }

    override fun cancelOrder(order_id: String, reason: String, confirm: String?) {
        // Unless the caller passes one, confirm is the contract's default empty string; a null
        // passed explicitly is forwarded as is, since the parameter is nullable.
        MyRetrofit.retrofit!!.cancelOrder(order_id, reason, confirm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.cancelSuccess(if (resBean.result != null) resBean.result as CancelOrderResponse else null)
                        } else ToastUtil.showLong(resBean?.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }

                })
    }

    override fun getExpInfo(order_id: String, is_return: String?) {
        // Unless the caller passes one, is_return is "0" from the contract default, and an
        // explicit null is forwarded unchanged.
        MyRetrofit.retrofit!!.getExpInfo(order_id, is_return)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.expSuccess(if (resBean.result != null) resBean.result as ExpResponse else null)
                        } else ToastUtil.showLong(resBean?.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }

                })
    }

    override fun confirmReceipt(order_id: String) {
        MyRetrofit.retrofit!!.confirmReceipt(order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            // Receipt confirmation gives the view no payload: only the success
                            // code matters, and any result in the reply is ignored.
                            mView?.receiptSuccess()
                        } else ToastUtil.showLong(resBean?.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }

                })
    }

}
