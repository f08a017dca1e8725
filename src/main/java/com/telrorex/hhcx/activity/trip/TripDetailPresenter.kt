/*
 * Requests one trip by order id and flight id on the IO scheduler and delivers it on the main
 * thread to a TripDetailObserver. The !! throws if MyRetrofit.retrofit is unset.
 */
package com.telrorex.hhcx.activity.trip

import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TripDetailPresenter : BasePresenterImpl<TripDetailContract.View>(), TripDetailContract.Presenter {
    override fun getTripDetail(order_id: String, flight_id: String) {
        MyRetrofit.retrofit!!.getTripDetail(order_id, flight_id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(TripDetailObserver(this, mView))
    }
}
