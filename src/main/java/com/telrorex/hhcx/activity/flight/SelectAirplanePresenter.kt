/*
 * Loads the airplane list from getRentAirplane off the main thread and hands it to the attached
 * view on the main thread. Unlike the requirement list presenter, it has no refresh indicator to
 * end. A non-success code only shows the server message and a failure only reaches the view's
 * error handler, so in both cases airplaneSuccess is not called.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SelectAirplanePresenter:BasePresenterImpl<SelectAirplaneTypeContract.View>(), SelectAirplaneTypeContract.Presenter {
    override fun getRentAirplane() {
        MyRetrofit.retrofit!!.getRentAirplane()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<ArrayList<AirplaneInfo>>(mView,false){
                    override fun onSuccess(resBean: BaseResponse<ArrayList<AirplaneInfo>>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            // The whole result list, possibly null, goes straight to the view.
                            mView?.airplaneSuccess(resBean?.result)
                        } else ToastUtil.showLong(resBean?.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }

                })
    }


}
