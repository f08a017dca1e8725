/*
 * Defines the contract for the charter search screen: the presenter runs the price search, and the
 * view receives the resulting aircraft list.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.model.flight.SearchCharterParameter

object CharterHomeContract {
    interface View : BaseView {
        fun chartPriceSuccess(airplanes: ArrayList<AirplaneInfo>?)
    }

    interface Presenter : BasePresenter<View> {
        fun getCharterPrice(parameter: SearchCharterParameter)
    }
}
