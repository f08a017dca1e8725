/*
 * Defines how the shared-trip screen and its presenter talk to each other. The presenter has four
 * request methods, and results come back through four view callbacks, with each flight list tagged
 * by the tab index that asked for it.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.flight.FlightInfo
import com.telrorex.hhcx.model.home.BannerInfo

object SharedTripContract {
    interface View: BaseView {
        fun cardBannerSuccess(banners: ArrayList<BannerInfo>?)
        /**
         * The activity treats a null isVip as a member and hides the cover.
         */
        fun vipSuccess(isVip: Boolean?)
        fun citiesSuccess(cities: ArrayList<String>?)
        fun flightSuccess(index: Int, flight: ArrayList<FlightInfo>?)
    }

    interface Presenter: BasePresenter<View> {
        // 获取顶部banner 条
        fun getBanner(location: String)
        fun getVipPermission()
        // 获取当前的出发城市列表
        fun getDptCity()
        /**
         * Callers that leave out city or today_special send "" and "0". The activity compares the
         * index in flightSuccess with its selected tab to drop stale lists.
         */
        fun getFlightList(index: Int, city: String? = "", size: Int, today_special: String? = "0")
    }
}
