/*
 * Fetches aircraft details and membership permission from the backend, running each request on an
 * IO thread and handling the reply on the main thread. Both methods share one path: a success code
 * hands the result to the view, any other code shows the server message as a long toast, and a
 * stream error goes to the view's error callback. Every call on the view goes through mView?., so
 * nothing is called on the view while mView is null.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.model.user.VipPermissionResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SharedAirplanePresenter : BasePresenterImpl<SharedAirplaneContract.View>(), SharedAirplaneContract.Presenter {
    /**
     * aircraft_id is passed unchanged to the request, and MyRetrofit.retrofit must already be set,
     * because the !! throws if it is null.
     */
    override fun getAirplane(aircraft_id: String) {
        // 获取机型信息
        MyRetrofit.retrofit!!
            .getAirplane(aircraft_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<AirplaneInfo>(
                mView, false) {
                override fun onSuccess(resBean: BaseResponse<AirplaneInfo>?) {
                    // Only a success code passes the result on; a missing result reaches
                    // airplaneSuccess as null.
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        mView?.airplaneSuccess(resBean?.result)
                    }else{
                        // Every reply whose code differs from SUCCESS_RESPONSE ends here, and the
                        // view gets no callback for it.
                        ToastUtil.showLong(resBean?.msg)
                    }
                }

                // A stream error skips the code check and the toast, so the view handles it
                // through error alone.
                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }

    override fun getVipPermission() {
        // 获取会员权限
        MyRetrofit.retrofit!!
            .getVipPermission()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<VipPermissionResponse>(
                mView, false) {
                override fun onSuccess(resBean: BaseResponse<VipPermissionResponse>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        // The nullable cast accepts null, so a missing result reaches vipSuccess
                        // as null.
                        mView?.vipSuccess(resBean?.result as VipPermissionResponse?)
                    }else{
                        ToastUtil.showLong(resBean?.msg)
                    }
                }

                override fun onFailure(e: Throwable) {
                    // This mirrors getAirplane: only errors raised by the request stream come
                    // here, not non-success codes.
                    mView?.error(e)
                }
            })
    }

}
