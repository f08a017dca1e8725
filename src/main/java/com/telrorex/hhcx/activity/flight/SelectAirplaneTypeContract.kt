/*
 * Pairs a presenter that loads the airplane list with a view that receives that list, possibly
 * null.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.airplane.AirplaneInfo

object SelectAirplaneTypeContract{

    interface Presenter: BasePresenter<View> {
        fun getRentAirplane()
    }

    interface View : BaseView {
        fun airplaneSuccess(airplanes: ArrayList<AirplaneInfo>?)
    }
}
