/*
 * Pairs the seat-map request, made with a flight id, with the view callback that receives the
 * result.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.flight.SeatResponse

object SelectSeatContract {

    interface View : BaseView {
        fun seatSuccess(it: SeatResponse?)
    }

    interface Presenter : BasePresenter<View> {
        fun getSeatData(flight_id: String)
    }
}
