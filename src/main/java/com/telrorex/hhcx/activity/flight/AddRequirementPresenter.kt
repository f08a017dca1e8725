/*
 * Sends a new requirement over Retrofit, works on the IO scheduler and reports on the main thread.
 * Only a response code equal to BaseActivity.SUCCESS_RESPONSE reaches addSuccess. Other codes show
 * the server's message as a toast, and transport errors go to the view's error handler.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddRequirementPresenter : BasePresenterImpl<AddRequirementContract.View>(), AddRequirementContract.Presenter {
    override fun addRequirement(take_time: String, departure_city: String, destination_city: String) {
        // The double-bang throws if the Retrofit service has not been created yet.
        val observable = MyRetrofit.retrofit!!.addRequirement(take_time,departure_city,destination_city)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(object : BaseResponseObserver<Any>(mView) {
            override fun onSuccess(resBean: BaseResponse<out Any>?) {
                if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                    // The response body is ignored; success is judged by the code alone.
                    mView?.addSuccess()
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
