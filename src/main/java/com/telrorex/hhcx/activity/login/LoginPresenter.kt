/*
 * Drives the login screen's network calls: sending a verification code, logging in with mobile and
 * code, logging in by openid, and fetching the user profile. Each method builds a request on the
 * shared MyRetrofit service, runs it on the IO scheduler and delivers the result on the Android
 * main thread. A response whose code equals BaseActivity.SUCCESS_RESPONSE goes to a callback on
 * the attached view. Any other code is shown as a long toast of the server message, and errors go
 * to the view's error method. The view must be attached before these calls, because while mView is
 * null the view callbacks are skipped.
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

class LoginPresenter : BasePresenterImpl<LoginContract.View>(), LoginContract.Presenter {

    override fun sendVerifyCode(countryCode: String, mobile: String) {
        // Requires MyRetrofit.retrofit to be set; otherwise the !! throws NullPointerException
        // here, before any request is made.
        MyRetrofit.retrofit!!.sendVerifyCode(countryCode, mobile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<Any>(mView) {
                override fun onSuccess(resBean: BaseResponse<Any>?) {
                    // A null resBean fails this comparison and falls to the toast branch, so only
                    // a matching code reaches the view.
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        mView?.verifyCodeSuccess(resBean.result)
                    } else {
                        ToastUtil.showLong(resBean?.msg)
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }

            })
    }

    override fun doLogin(countryCode: String, mobile: String, valCode: String) {
        MyRetrofit.retrofit!!.doLogin(countryCode, mobile, valCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<TokenResponse>(mView) {
                override fun onSuccess(resBean: BaseResponse<TokenResponse>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        // Only the token string is passed on; a null result gives the view a null
                        // token rather than skipping the callback.
                        mView?.loginSuccess(resBean.result?.token)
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
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<UserResponse>(mView) {
                override fun onSuccess(resBean: BaseResponse<UserResponse>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        mView?.userSuccess(resBean.result)
                    } else {
                        ToastUtil.showLong(resBean?.msg)
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }

            })
    }

    /**
     * Same flow as doLogin with one extra branch: code "2004" calls noBindUser instead of showing
     * the message.
     */
    override fun appLogin(openid: String) {
        MyRetrofit.retrofit!!.appLogin(openid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<TokenResponse>(mView) {
                override fun onSuccess(resBean: BaseResponse<TokenResponse>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        mView?.loginSuccess(resBean.result?.token)
                    } else if (resBean?.code == "2004") {
                        //未绑定过手机号
                        mView?.noBindUser()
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
