/*
 * Pairs the shared-airplane presenter's two requests, getAirplane and getVipPermission, with the
 * view callbacks airplaneSuccess and vipSuccess. Each callback receives a result that may be null.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.model.user.VipPermissionResponse

object SharedAirplaneContract  {
    interface Presenter : BasePresenter<View> {
        fun getAirplane(aircraft_id: String)
        fun getVipPermission()
    }

    interface View : BaseView {
        fun airplaneSuccess(airplane: AirplaneInfo?)
        fun vipSuccess(vipPermission: VipPermissionResponse?)
    }
}
