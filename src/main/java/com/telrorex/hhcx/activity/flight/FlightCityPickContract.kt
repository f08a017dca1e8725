/*
 * Links the airport picker screen and its presenter, which sends searches and hot-city requests;
 * both kinds of results arrive through airportSuccess.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.flight.AirportInfo

object FlightCityPickContract {
    interface View : BaseView {
        fun airportSuccess(airports:ArrayList<AirportInfo>?)
    }

    interface Presenter : BasePresenter<View> {
        fun searchAirport(keyword: String)
        fun getHotCity(type: String)
    }
}
