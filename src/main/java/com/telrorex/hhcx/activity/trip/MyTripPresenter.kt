/*
 * Fetches the trip list on the IO scheduler and delivers it on the main thread to a
 * MyTripListObserver. The !! throws if MyRetrofit.retrofit is not yet set.
 */
package com.telrorex.hhcx.activity.trip

import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MyTripPresenter : BasePresenterImpl<MyTripContract.View>(), MyTripContract.Presenter {
    override fun getTripList(expired: String) {
        MyRetrofit.retrofit!!.getTripList(expired)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyTripListObserver(this, mView))
    }
}
