/*
 * Fetches a user's passenger list and a bookable-flight count from the backend through the shared
 * Retrofit client, and hands the results to the attached view. Each request runs on an IO thread
 * and is observed on the main thread, so view callbacks and toasts happen on the UI thread. A
 * response whose code equals BaseActivity.SUCCESS_RESPONSE goes to the view. Any other code shows
 * its msg as a long toast, and transport errors go to the view's error method. MyRetrofit.retrofit
 * must be set before either call, or the !! throws.
 */
package com.telrorex.hhcx.activity.passenger

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.flight.CanOrderFlightResponse
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PassengerListPresenter : BasePresenterImpl<PassengerListContract.View>(), PassengerListContract.Presenter{
    /**
     * flight_id may be null and is passed to the request unchanged.
     */
    override fun getPassenger(user_id: String, flight_id: String?) {
        MyRetrofit.retrofit!!.getPassenger(user_id,flight_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<ArrayList<CertificateInfo>?>(mView) {

                override fun onSuccess(resBean: BaseResponse<ArrayList<CertificateInfo>?>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        // A success response with a null result still reaches the view as null.
                        mView?.passengerSuccess(resBean?.result)
                    } else {
                        ToastUtil.showLong(resBean?.msg)
                    }
                }
                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }

    override fun canOrderFlight() {
        MyRetrofit.retrofit!!.canOrderFlight()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<Any?>(mView) {

                override fun onSuccess(resBean: BaseResponse<Any?>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        // The untyped result is cast to CanOrderFlightResponse. If the result or
                        // its total_num is null, the view receives 0.
                        val totalResponse =  resBean?.result as CanOrderFlightResponse?
                        mView?.canSuccess(totalResponse?.total_num?:0)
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
