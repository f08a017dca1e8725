/*
 * Runs the two user-info requests over the shared Retrofit service, subscribing on the IO
 * scheduler and delivering results on the main thread. A response counts as success only when its
 * code equals BaseActivity.SUCCESS_RESPONSE. Then the view gets the credentials or the save
 * confirmation; otherwise the server message is shown as a toast. Transport failures go to the
 * view's error handler.
 */
package com.telrorex.hhcx.activity.user

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.StsResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserInfoPresenter : BasePresenterImpl<UserInfoContract.View>(), UserInfoContract.Presenter {

    override fun getSts() {
        // Requires MyRetrofit.retrofit to be set, since the !! throws if it is null.
        MyRetrofit.retrofit!!.getSts().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<StsResponse>(mView) {
                    override fun onSuccess(it: BaseResponse<StsResponse>?) {
                        if (it?.code == BaseActivity.SUCCESS_RESPONSE) {
                            // A null result is passed on as is, and the view then builds
                            // credentials from empty strings.
                            mView?.stsSuccess(it?.result)
                        } else {
                            ToastUtil.showLong(it?.msg)
                        }

                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }
                })
    }

    override fun setUserInfo(nickname: String, headImg: String) {
        // headImg is either a new upload key or the stored image path, so the server always
        // receives an image value.
        MyRetrofit.retrofit!!.setUserInfo(nickname, headImg).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(it: BaseResponse<Any>?) {
                        if (it?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.saveSuccess()
                        } else {
                            ToastUtil.showLong(it?.msg)
                        }

                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }
                })
    }
}
