/*
 * Pairs the main screen's callback for version results with the presenter call that fetches them.
 */
package com.telrorex.hhcx.activity

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.VersionInfo

object MainContract {
    interface View : BaseView {
        fun versionSuccess(it: VersionInfo?)
    }

    interface Presenter : BasePresenter<View> {
        fun checkVersion()
    }

}
