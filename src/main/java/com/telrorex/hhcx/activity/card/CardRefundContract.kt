/*
 * Pairs the refund screen with its presenter: the presenter sends refund or return requests, and
 * the view gets a separate success callback for each.
 */
package com.telrorex.hhcx.activity.card

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView

object CardRefundContract {

    interface View : BaseView {
        fun refundSuccess()
        fun returnSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun applyRefund(order_id: String, reason: String, extra_info: String)
        fun applyReturn(order_id: String, reason: String, extra_info: String)
    }
}
