/*
 * Declares the login MVP pair. The Presenter sends codes, logs in by phone, fetches user info and
 * logs in by WeChat openid. The View receives each result, including noBindUser.
 */
package com.telrorex.hhcx.activity.login

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.user.UserResponse

object LoginContract {
    interface Presenter : BasePresenter<View> {
        fun sendVerifyCode(countryCode: String, mobile: String)
        fun doLogin(countryCode: String, mobile: String, valCode: String)
        fun getUserInfo()
        fun appLogin(openid: String)
    }

    interface View : BaseView {
        fun verifyCodeSuccess(it: Any?)
        fun loginSuccess(token: String?)
        fun userSuccess(it: UserResponse?)
        fun noBindUser()
    }
}
