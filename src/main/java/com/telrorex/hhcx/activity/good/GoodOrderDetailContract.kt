/*
 * Declares the contract between the goods order detail screen and its presenter. Each Presenter
 * request has a matching View callback that receives the parsed result, except receipt
 * confirmation, which receives nothing.
 */
package com.telrorex.hhcx.activity.good

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.model.good.ExpResponse
import com.telrorex.hhcx.model.user.CancelOrderResponse
import com.telrorex.hhcx.model.user.OrderDetailInfo

object GoodOrderDetailContract {
    interface View : BaseView {
        fun detailSuccess(it: OrderDetailInfo?)
        fun prepaySuccess(it: OrderResponse?)
        fun cancelSuccess(it: CancelOrderResponse?)
        fun expSuccess(it: ExpResponse?)
        fun receiptSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun getOrderDetail(order_id: String)
        fun orderPrepay(pay_type: String, order_id: String)
        /**
         * Omitting confirm sends an empty string, and omitting is_return below sends "0";
         * implementing overrides inherit these defaults.
         */
        fun cancelOrder(order_id: String, reason: String, confirm: String? = "")
        fun getExpInfo(order_id: String, is_return: String? = "0")
        fun confirmReceipt(order_id: String)
    }
}
