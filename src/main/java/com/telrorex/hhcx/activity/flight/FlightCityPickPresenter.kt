/*
 * Runs airport lookups on an IO thread and delivers the replies on the main thread to the attached
 * view. Both searchAirport and getHotCity pass successful lists to the view's airportSuccess. A
 * reply with a non-success code shows the server message as a long toast, and a thrown error goes
 * to the view's error. Only the search subscription is kept; the hot-city subscription is not
 * stored anywhere.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.flight.AirportInfo
import com.telrorex.hhcx.model.flight.AirportResponse
import com.telrorex.hhcx.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FlightCityPickPresenter : BasePresenterImpl<FlightCityPickContract.View>(), FlightCityPickContract.Presenter {
    /** The search in flight; a new keyword cancels it, so an older reply cannot arrive last. */
    private var search: BaseResponseObserver<AirportResponse>? = null

    /**
     * subscribeWith returns the observer itself, which is what lets it be stored and disposed by
     * the next call; MyRetrofit.retrofit must already be set, or the !! throws.
     */
    override fun searchAirport(keyword: String) {
        search?.disposable?.dispose()
        search = MyRetrofit.retrofit!!.searchAirport(keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseResponseObserver<AirportResponse>(mView, false) {
                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }

                override fun onSuccess(resBean: BaseResponse<AirportResponse>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        // Search replies are wrapped, so the list is read from result.records, and
                        // a missing result reaches the view as null, which it shows as no results.
                        mView?.airportSuccess(resBean?.result?.records)
                    } else {
                        ToastUtil.showLong(resBean?.msg)
                    }
                }
            })
    }

    /**
     * Uses plain subscribe, so this request is never disposed by this presenter, even when a later
     * call starts.
     */
    override fun getHotCity(type: String) {
        MyRetrofit.retrofit!!.getHotCity(type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<ArrayList<AirportInfo>>(mView, false) {
                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }

                override fun onSuccess(resBean: BaseResponse<ArrayList<AirportInfo>>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        // Hot-city replies carry the list directly as result, so the view cannot
                        // tell them apart from search results.
                        mView?.airportSuccess(resBean?.result)
                    } else {
                        ToastUtil.showLong(resBean?.msg)
                    }
                }
            })
    }
}
