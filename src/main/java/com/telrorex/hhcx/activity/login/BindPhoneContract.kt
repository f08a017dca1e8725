/*
 * Declares the phone-binding contract: presenter requests for a code, a bind and the profile, and
 * view callbacks called only when the matching server response reports success.
 */
package com.telrorex.hhcx.activity.login

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.user.UserResponse

object BindPhoneContract {
    interface View : BaseView {
        fun verifyCodeSuccess(it: Any?)
        fun bindSuccess(token: String?)
        fun userSuccess(it: UserResponse?)
    }

    interface Presenter : BasePresenter<View> {
        fun sendVerifyCode(countryCode: String, mobile: String)
        fun doBind(countryCode: String, mobile: String, valCode: String, openid: String, accessToken: String)
        fun getUserInfo()
    }
}
