/*
 * Pairs the user-info screen with its presenter: the presenter fetches storage credentials and
 * saves nickname and image, and answers through stsSuccess and saveSuccess.
 */
package com.telrorex.hhcx.activity.user

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.StsResponse

object UserInfoContract {
    interface View : BaseView {
        fun saveSuccess()
        fun stsSuccess(it: StsResponse?)
    }

    interface Presenter : BasePresenter<View> {
        fun setUserInfo(nickname: String, headImg: String)

        fun getSts()
    }
}
