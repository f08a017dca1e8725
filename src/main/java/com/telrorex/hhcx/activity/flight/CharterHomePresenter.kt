/*
 * Runs the charter price search for CharterHomeActivity. It sends the parameter through the shared
 * Retrofit service on an IO thread and delivers the response on the main thread. The aircraft list
 * is passed to the view only when the response code equals BaseActivity.SUCCESS_RESPONSE.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.model.flight.SearchCharterParameter
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CharterHomePresenter : BasePresenterImpl<CharterHomeContract.View>(),
    CharterHomeContract.Presenter {

    override fun getCharterPrice(parameter: SearchCharterParameter) {
        MyRetrofit.retrofit!!
            .getCharterPrice(parameter)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<ArrayList<AirplaneInfo>>(mView) {
                override fun onSuccess(resBean: BaseResponse<out ArrayList<AirplaneInfo>>?) {
                    // Any other code shows the server message as a long toast, and the view is not
                    // called.
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        mView?.chartPriceSuccess(resBean?.result)
                    } else {
                        ToastUtil.showLong(resBean?.msg)
                    }
                }

                override fun onFailure(e: Throwable) {
                    // Request or parsing errors go to the view's error handler. The call is
                    // null-safe, so nothing happens when no view is set.
                    mView?.error(e)
                }
            })
    }
}
