/*
 * Turns each order-list request into a Retrofit call from MyRetrofit and reports the outcome to
 * the attached view. Every method follows the same path: the call is subscribed on the RxJava io
 * scheduler, observed on the Android main thread, and received by a BaseResponseObserver built
 * with mView. A response whose code equals BaseActivity.SUCCESS_RESPONSE goes to the matching View
 * callback; any other code shows the response's msg in a long toast, and a thrown error goes to
 * mView.error. MyRetrofit.retrofit must be set before any method runs, since each one dereferences
 * it with !!.
 */
package com.telrorex.hhcx.activity.user

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.model.good.ExpResponse
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.model.user.CommentInfo
import com.telrorex.hhcx.model.user.OrderListResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OrderListPresenter : BasePresenterImpl<OrderListContract.View>(), OrderListContract.Presenter {
    override fun getOrderList(type: String, status: String, page_num: Int, page_len: Int) {
        // page_num and page_len are passed through unchanged; paging rules belong to the caller
        // and the server.
        MyRetrofit.retrofit!!.getOrderList(type, status, page_num,page_len).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<OrderListResponse>(mView) {
                override fun onSuccess(resBean: BaseResponse<out OrderListResponse>?) {
                    // A null resBean has a null code, so it falls into the else branch like any
                    // non-success code.
                    when (resBean?.code) {
                        BaseActivity.SUCCESS_RESPONSE -> {
                            // Only the list nested in OrderListResponse is forwarded; a missing
                            // result or data reaches orderSuccess as null, which its signature
                            // allows.
                            mView?.orderSuccess(resBean?.result?.data)
                        }
                        else -> {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }
                }

                override fun onFailure(e: Throwable) {
                    // Errors raised by the call arrive here instead of onSuccess; because mView is
                    // read with ?., nothing is delivered when it is null.
                    mView?.error(e)
                }
            })
    }

    override fun getActiveCer(vipCardInfo: VipCardInfo) {
        MyRetrofit.retrofit!!.getActiveCer().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<ArrayList<CertificateInfo>>(mView) {
                override fun onSuccess(resBean: BaseResponse<out ArrayList<CertificateInfo>>?) {
                    when (resBean?.code) {
                        BaseActivity.SUCCESS_RESPONSE -> {
                            // vipCardInfo is captured from the method argument, so the callback
                            // returns the same card object the caller passed in.
                            mView?.activeCerSuccess(resBean?.result, vipCardInfo)
                        }
                        else -> {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }

    override fun orderPrepay(pay_type: String, order_id: String) {
        MyRetrofit.retrofit!!.orderPrepay(pay_type, order_id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<OrderResponse>(mView) {
                override fun onSuccess(resBean: BaseResponse<out OrderResponse>?) {
                    when (resBean?.code) {
                        BaseActivity.SUCCESS_RESPONSE -> {
                            // The whole OrderResponse is forwarded as is, including a null result
                            // on a success code.
                            mView?.prepaySuccess(resBean?.result)
                        }
                        else -> {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }

    override fun getComment(order_id: String) {
        MyRetrofit.retrofit!!.getComment(order_id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<CommentInfo>(mView) {
                override fun onSuccess(resBean: BaseResponse<out CommentInfo>?) {
                    when (resBean?.code) {
                        BaseActivity.SUCCESS_RESPONSE -> {
                            // A single CommentInfo is forwarded unchanged for the given order_id.
                            mView?.commentSuccess(resBean?.result)
                        }
                        else -> {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }

    override fun setCarNum(
        order_id: String,
        departure_car_license: String,
        destination_car_license: String
    ) {
        // The body is typed Any and never read; success only triggers carNumSuccess, which carries
        // no data.
        MyRetrofit.retrofit!!
            .setCarNum(
                order_id,
                departure_car_license,
                destination_car_license
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<Any>(mView) {
                override fun onSuccess(resBean: BaseResponse<out Any>?) {
                    when (resBean?.code) {
                        BaseActivity.SUCCESS_RESPONSE -> {
                            mView?.carNumSuccess()
                        }
                        else -> {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }

    override fun getExpInfo(order_id: String, is_return:String) {
        MyRetrofit.retrofit!!.getExpInfo(order_id,is_return).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<ExpResponse>(mView) {
                override fun onSuccess(resBean: BaseResponse<out ExpResponse>?) {
                    when (resBean?.code) {
                        BaseActivity.SUCCESS_RESPONSE -> {
                            // The ExpResponse is forwarded whole; is_return selects which record
                            // the server returns and is not checked here.
                            mView?.expSuccess(resBean?.result)
                        }
                        else -> {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }

    override fun confirmReceipt(order_id: String) {
        // Like setCarNum, the body is ignored and success is reported only through the
        // argument-less receiptSuccess.
        MyRetrofit.retrofit!!.confirmReceipt(order_id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<Any>(mView) {
                override fun onSuccess(resBean: BaseResponse<out Any>?) {
                    when (resBean?.code) {
                        BaseActivity.SUCCESS_RESPONSE -> {
                            mView?.receiptSuccess()
                        }
                        else -> {
                            // Any code other than SUCCESS_RESPONSE shows the server's message and
                            // does not call receiptSuccess, so the view keeps its previous state.
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }
}
