/*
 * Fetches version info for the main screen. The request runs on an IO thread and its result
 * arrives on the main thread. A success code hands the result to the view.
 */
package com.telrorex.hhcx.activity

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.VersionInfo
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainPresenter : BasePresenterImpl<MainContract.View>(), MainContract.Presenter {
    override fun checkVersion() {
        MyRetrofit.retrofit!!.checkVersion().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<VersionInfo>(mView, false) {
                override fun onSuccess(resBean: BaseResponse<VersionInfo>?) {
                    // Only SUCCESS_RESPONSE counts as success. Any other code, or a null response,
                    // shows the server message as a long toast.
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        this@MainPresenter.mView?.versionSuccess(resBean?.result)
                    } else {
                        ToastUtil.showLong(resBean?.msg)
                    }
                }

                override fun onFailure(e: Throwable) {
                    // Request errors go to the view's error handler; when mView is null nothing is
                    // reported.
                    this@MainPresenter.mView?.error(e)
                }

            })
    }
}
