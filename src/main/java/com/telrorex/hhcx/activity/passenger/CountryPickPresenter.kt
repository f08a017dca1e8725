/*
 * Fetches the countries matching a keyword on an IO thread and delivers the matching records to
 * the attached view on the main thread. Each call first disposes the observer kept from the call
 * before, then subscribes a new one, so only the newest search reaches the view. If the server
 * returns a non-success code, its message is shown as a long toast. A transport failure goes to
 * the view's error callback.
 */
package com.telrorex.hhcx.activity.passenger

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.CountryResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CountryPickPresenter : BasePresenterImpl<CountryPickContract.View>(), CountryPickContract.Presenter {
    /** The request in flight; a new keyword cancels it, so an older reply cannot arrive last. */
    private var request: BaseResponseObserver<CountryResponse>? = null


    override fun getCountryList(keyword: String) {
        request?.disposable?.dispose()
        request = MyRetrofit.retrofit!!.getCountry(keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseResponseObserver<CountryResponse>(mView, false) {
                    override fun onSuccess(resBean: BaseResponse<CountryResponse>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            // The records list may be null, and the view receives it unchanged.
                            mView?.countrySuccess(resBean?.result?.records)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }
                })
    }
}
