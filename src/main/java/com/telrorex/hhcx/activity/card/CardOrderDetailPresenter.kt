/*
 * Fetches a card order's detail, the certificates available for activating a VIP card, a
 * prepayment for an order and an order cancellation, each through the shared Retrofit service.
 * Every call runs its request on the IO scheduler and delivers the result on the Android main
 * thread. There, its observer passes a success-coded result to the matching view callback, shows
 * the server message as a long toast for any other code, and hands transport errors to the view's
 * error callback. No state is kept between calls; the only shared state is the view reference from
 * the base presenter.
 */
package com.telrorex.hhcx.activity.card

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.model.user.CancelOrderResponse
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CardOrderDetailPresenter : BasePresenterImpl<CardOrderDetailContract.View>(), CardOrderDetailContract.Presenter {
    override fun getOrderDetail(order_id: String) {
        // MyRetrofit.retrofit must be set up before any of these calls, because the non-null
        // assertion throws if it is still null.
        MyRetrofit.retrofit!!
                .getOrderDetail(order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<OrderDetailInfo>(mView) {
                    override fun onFailure(e: Throwable) {
                        // The view is addressed with safe calls, so when the view reference is
                        // null the error or result is simply dropped.
                        mView?.error(e)
                    }

                    override fun onSuccess(resBean: BaseResponse<out OrderDetailInfo>?) {
                        // Only a code equal to SUCCESS_RESPONSE reaches the view. A null response
                        // makes the safe call yield null, which fails the comparison and falls to
                        // the toast branch with a null message.
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.detailSuccess(resBean?.result)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                })

    }

    /**
     * The card argument is not sent to the server; the observer captures it so that
     * activeCerSuccess gets it back together with the certificate list.
     */
    override fun getActiveCer(vipCardInfo: VipCardInfo) {
        MyRetrofit.retrofit!!
                .getActiveCer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<ArrayList<CertificateInfo>>(mView) {
                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }

                    override fun onSuccess(resBean: BaseResponse<out ArrayList<CertificateInfo>>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.activeCerSuccess(resBean?.result, vipCardInfo)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                })
    }

    override fun orderPrepay(pay_type: String, order_id: String) {
        MyRetrofit.retrofit!!
                .orderPrepay(pay_type, order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<OrderResponse>(mView) {
                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }

                    override fun onSuccess(resBean: BaseResponse<out OrderResponse>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.prepaySuccess(resBean?.result)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }

                    }

                })
    }

    /**
     * confirm may be null and is passed unchanged to the cancel request along with the order id
     * and reason.
     */
    override fun cancelOrder(order_id: String, reason: String, confirm: String?) {
        MyRetrofit.retrofit!!
                .cancelOrder(order_id, reason, confirm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<CancelOrderResponse>(mView) {
                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }

                    override fun onSuccess(resBean: BaseResponse<out CancelOrderResponse>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.cancelSuccess(resBean?.result)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                })
    }
}
