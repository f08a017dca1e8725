/*
 * Declares the contract between the card order detail screen and its presenter. It covers four
 * requests: prepay, detail, cancel and certificate activation. Each request is answered by a
 * matching success callback on View.
 */
package com.telrorex.hhcx.activity.card

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.model.user.CancelOrderResponse
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.model.user.OrderDetailInfo

object CardOrderDetailContract {
    interface View : BaseView {
        fun prepaySuccess(it: OrderResponse?)
        fun detailSuccess(it: OrderDetailInfo?)
        fun cancelSuccess(it: CancelOrderResponse?)
        fun activeCerSuccess(certificates: ArrayList<CertificateInfo>?, vipCardInfo: VipCardInfo)
    }

    interface Presenter : BasePresenter<View> {
        fun orderPrepay(pay_type: String, order_id: String)
        fun getOrderDetail(order_id: String)
        /**
         * When the caller omits confirm, an empty string is sent.
         */
        fun cancelOrder(order_id: String, reason: String, confirm: String? = "")
        fun getActiveCer(vipCardInfo: VipCardInfo)
    }
}
