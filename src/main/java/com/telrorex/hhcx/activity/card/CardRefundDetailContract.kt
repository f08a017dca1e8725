/*
 * Declares the view callback and presenter call that the refund detail screen uses for cancelling
 * a refund.
 */
package com.telrorex.hhcx.activity.card

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView

object CardRefundDetailContract{
    interface View : BaseView{
        fun cancelSuccess()
    }

    interface Presenter : BasePresenter<View>{
        fun cancelRefund(order_id : String)
    }
}
