/*
 * Pairs the order-list screen's callbacks with the requests its presenter makes. Each Presenter
 * method has a matching View success callback, and failures reach the view through its error
 * method rather than through this contract.
 */
package com.telrorex.hhcx.activity.user

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.model.good.ExpResponse
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.model.user.CommentInfo
import com.telrorex.hhcx.model.user.OrderDetailInfo

object OrderListContract {
    interface View: BaseView {

        fun orderSuccess(it: ArrayList<OrderDetailInfo>?)
        fun finishRefresh()

        /**
         * vipCardInfo is the value given to getActiveCer, handed back unchanged alongside the
         * fetched certificates.
         */
        fun activeCerSuccess(certificates: ArrayList<CertificateInfo>?, vipCardInfo: VipCardInfo)

        fun prepaySuccess(it: OrderResponse?)

        fun commentSuccess(it: CommentInfo?)

        fun carNumSuccess()

        fun expSuccess(it: ExpResponse?)

        fun receiptSuccess()
    }

    interface Presenter : BasePresenter<View> {
        /**
         * Defaults declared here also apply to the overriding implementation, as Kotlin requires,
         * so a call that omits status sends an empty string.
         */
        fun getOrderList(type: String,status:String="",page_num:Int,page_len:Int)
        fun getActiveCer(vipCardInfo: VipCardInfo)
        fun orderPrepay(pay_type: String, order_id: String)
        fun getComment(order_id: String)
        fun setCarNum(order_id: String,departure_car_license:String,destination_car_license:String)
        /**
         * Omitting is_return sends the string "0".
         */
        fun getExpInfo(order_id: String,is_return:String="0")

        fun confirmReceipt(order_id: String)
    }
}
