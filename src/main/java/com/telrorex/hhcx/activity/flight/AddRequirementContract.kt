/*
 * Pairs the requirement screen's success callback with the submit request, whose three strings are
 * the date and the two city names.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView

object AddRequirementContract {
    interface View : BaseView {
        fun addSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun addRequirement(take_time:String,departure_city:String,destination_city:String)
    }
}
