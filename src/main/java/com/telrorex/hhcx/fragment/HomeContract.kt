/*
 * Declares the callbacks a home view receives, one for each kind of loaded data, along with the
 * requests its presenter offers, several of them with default arguments.
 */
package com.telrorex.hhcx.fragment

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.model.flight.FlightInfo
import com.telrorex.hhcx.model.home.BannerInfo
import com.telrorex.hhcx.model.home.GoodInfo

object HomeContract{
    interface View: BaseView {

        /**
         * index matches the index argument of getFlightList.
         */
        fun flightSuccess(index: Int, flight:ArrayList<FlightInfo>?)
        fun amazingTripSuccess(goods:ArrayList<GoodInfo>?)
        fun topBannerSuccess(banners: ArrayList<BannerInfo>?)
        fun citiesSuccess(cities:ArrayList<String>?)

        fun cardBannerSuccess(banners: ArrayList<BannerInfo>?)
        fun themeFlightSuccess(goods:ArrayList<GoodInfo>?)
        fun airplaneSuccess(airplanes:ArrayList<AirplaneInfo>?)
        fun vipSuccess(isVip: Boolean?)

        fun finishRefresh()
    }

    interface Presenter: BasePresenter<View> {
        /**
         * city defaults to empty and today_special to "0", so callers may give only index and
         * size.
         */
        fun getFlightList(index: Int,city:String? = "", size: Int, today_special: String? = "0")
        /**
         * page_num defaults to 1.
         */
        fun getGoodList(page_num:Int? = 1, page_len: Int, type: String, is_recommend: String? = "")
        fun getVipPermission()
        fun getDptCity()
        fun getSoldAirplane()
        fun getBanner(location:String)
    }
}
