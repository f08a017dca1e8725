/*
 * Runs the three phone-binding requests through the shared Retrofit service on the IO scheduler
 * and handles their results on the main thread. Each handler checks the response code against
 * BaseActivity.SUCCESS_RESPONSE. On a match it passes the result to the view; otherwise it shows
 * the server's msg in a toast. Throwables passed to onFailure go to the view's error. The requests
 * do not chain themselves, because the activity calls getUserInfo after bindSuccess.
 */
package com.telrorex.hhcx.activity.login

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.user.TokenResponse
import com.telrorex.hhcx.model.user.UserResponse
import com.telrorex.hhcx.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindPhonePresenter : BasePresenterImpl<BindPhoneContract.View>(), BindPhoneContract.Presenter{
    override fun sendVerifyCode(countryCode: String, mobile: String) {
        // Throws if MyRetrofit.retrofit is still null, so the service must be built before this
        // presenter is used.
        MyRetrofit.retrofit!!.sendVerifyCode(countryCode, mobile)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE){
                            // The result is passed on untyped; the activity only uses this call to
                            // start its countdown.
                            mView?.verifyCodeSuccess(resBean?.result)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                    // Reached for throwables the observer reports, while a server response with a
                    // non-success code is handled in onSuccess.
                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }

                })
    }

    override fun doBind(countryCode: String, mobile: String, valCode: String, openid: String, accessToken: String) {
        MyRetrofit.retrofit!!.doBind(countryCode, mobile, valCode, openid, accessToken)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: BaseResponseObserver<TokenResponse>(mView){
                    override fun onSuccess(resBean: BaseResponse<TokenResponse>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE){
                            // Only the token is forwarded; a missing result gives a null token.
                            mView?.bindSuccess(resBean?.result?.token)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }

                })
    }

    override fun getUserInfo() {
        MyRetrofit.retrofit!!.getUserInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<UserResponse>(mView) {
                    override fun onSuccess(resBean: BaseResponse<UserResponse>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE){
                            // When the view is detached, mView is null and the result is dropped
                            // without being saved.
                            mView?.userSuccess(resBean?.result)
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
