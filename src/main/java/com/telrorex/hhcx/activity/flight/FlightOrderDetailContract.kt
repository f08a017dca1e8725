/*
 * Declares the order detail screen's contract. The presenter loads order and trip details, cancels
 * orders, sets car license numbers and fetches comments, and each request has its own view
 * callback. detailSuccess is overloaded for OrderDetailInfo and TripInfo, so implementers must
 * override both.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.trip.TripInfo
import com.telrorex.hhcx.model.user.CancelOrderResponse
import com.telrorex.hhcx.model.user.CommentInfo
import com.telrorex.hhcx.model.user.OrderDetailInfo

object FlightOrderDetailContract {
    interface View : BaseView {
        fun detailSuccess(info: OrderDetailInfo?)
        fun cancelSuccess(response: CancelOrderResponse?)
        fun detailSuccess(trip: TripInfo?)
        fun carNumSuccess()
        fun commentSuccess(comment: CommentInfo?)
    }

    interface Presenter : BasePresenter<View> {
        fun getOrderDetail(order_id: String)
        /**
         * confirm defaults to an empty string; overriding functions cannot redeclare a default and
         * take this one.
         */
        fun cancelOrder(order_id: String, reason: String, confirm: String? = "")
        fun getTripDetail(order_id: String, flight_id: String)
        fun setCarNum(order_id: String, departure_car_license: String, destination_car_license: String)
        fun getComment(order_id: String)
    }
}
