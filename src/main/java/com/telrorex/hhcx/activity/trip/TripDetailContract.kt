/*
 * Declares the trip-detail view callback and the presenter call that loads one trip by order id
 * and flight id.
 */
package com.telrorex.hhcx.activity.trip

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.trip.TripInfo

object TripDetailContract {
    interface View : BaseView {
        fun detailSuccess(trip: TripInfo?)
    }

    interface Presenter : BasePresenter<View> {
        fun getTripDetail(order_id: String, flight_id: String)
    }
}
