/*
 * Fetches and updates a single order's data for the flight order detail screen. Each method sends
 * one request through the shared Retrofit service, runs it on the IO scheduler and delivers the
 * answer on the Android main thread. Every observer follows the same path. When the response code
 * equals BaseActivity.SUCCESS_RESPONSE, the result goes to a View callback. Any other code shows
 * the server message as a toast, and failures reaching onFailure go to mView.error. The presenter
 * keeps no state of its own, so its methods may be called in any order. The callbacks re-read
 * mView when a response arrives.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.trip.TripInfo
import com.telrorex.hhcx.model.user.CancelOrderResponse
import com.telrorex.hhcx.model.user.CommentInfo
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FlightOrderDetailPresenter : BasePresenterImpl<FlightOrderDetailContract.View>(), FlightOrderDetailContract.Presenter {

    override fun getOrderDetail(order_id: String) {
        // The !! makes this call throw a NullPointerException at once if MyRetrofit.retrofit is
        // still null, before any request is subscribed.
        MyRetrofit.retrofit!!
                .getOrderDetail(order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<OrderDetailInfo>(mView) {
                    override fun onSuccess(resBean: BaseResponse<out OrderDetailInfo>?) {
                        // Only an exact match with SUCCESS_RESPONSE counts as success. Every other
                        // code, including BaseActivity.TOKEN_RESPONSE, just shows a toast here; no
                        // Login() redirect is made as in FlightReservePresenter.
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            // The safe call makes the argument nullable, so detailSuccess must
                            // accept a null OrderDetailInfo even on success.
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

    /**
     * confirm is forwarded to the service unchanged and may be null.
     */
    override fun cancelOrder(order_id: String, reason: String, confirm: String?) {
        MyRetrofit.retrofit!!
                .cancelOrder(order_id, reason, confirm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<CancelOrderResponse>(mView) {
                    override fun onSuccess(resBean: BaseResponse<out CancelOrderResponse>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.cancelSuccess(resBean?.result)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }
                })
    }

    /**
     * Runs independently of getOrderDetail, and either response may arrive first. The view must
     * not assume the detail is already shown when commentSuccess fires.
     */
    override fun getComment(order_id: String) {
        MyRetrofit.retrofit!!
                .getComment(order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<CommentInfo>(mView) {
                    override fun onSuccess(resBean: BaseResponse<out CommentInfo>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.commentSuccess(resBean?.result)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }
                })
    }

    /**
     * Both license strings go in one request. The body is typed Any and is never read, so success
     * only triggers carNumSuccess with no data.
     */
    override fun setCarNum(order_id: String, departure_car_license: String, destination_car_license: String) {
        MyRetrofit.retrofit!!
                .setCarNum(order_id,departure_car_license,destination_car_license)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(resBean: BaseResponse<out Any>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.carNumSuccess()
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }
                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }
                })
    }

    /**
     * Reuses the view's detailSuccess name with a TripInfo result. The View contract therefore
     * needs a detailSuccess that takes TripInfo alongside the OrderDetailInfo one.
     */
    override fun getTripDetail(order_id: String,flight_id: String) {
        MyRetrofit.retrofit!!
                .getTripDetail(order_id,flight_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<TripInfo>(mView) {
                    override fun onSuccess(resBean: BaseResponse<out TripInfo>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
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
}
