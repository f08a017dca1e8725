/*
 * Links the flight booking screen to its presenter, which reports createOrder's possibly null
 * OrderResponse back through orderSuccess.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.flight.CreateOrderParameter
import com.telrorex.hhcx.model.flight.OrderResponse

object FlightReserveContract {
    interface Presenter : BasePresenter<View> {
        fun createOrder(parameter: CreateOrderParameter)
    }

    interface View : BaseView {
        fun orderSuccess(it: OrderResponse?)

    }
}
