/*
 * Pairs each refund detail request with a View callback: loading the order, cancelling the return
 * with no payload back, and fetching shipping info, where is_return defaults to "0" and cannot be
 * null.
 */
package com.telrorex.hhcx.activity.good

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.good.ExpResponse
import com.telrorex.hhcx.model.user.OrderDetailInfo

object GoodRefundDetailContract {
    interface View : BaseView {
        fun detailSuccess(it: OrderDetailInfo?)
        fun cancelSuccess()
        fun expSuccess(it: ExpResponse?)
    }

    interface Presenter : BasePresenter<View> {
        fun getOrderDetail(order_id: String)
        fun cancelReturn(order_id: String)
        fun getExpInfo(order_id: String, is_return: String = "0")
    }
}
