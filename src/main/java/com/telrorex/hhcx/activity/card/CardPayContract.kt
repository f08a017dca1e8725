/*
 * Defines the contract between the card payment screen and its presenter: loading the default
 * address and creating an order, with a view callback for each outcome.
 */
package com.telrorex.hhcx.activity.card

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.address.AddressInfo
import com.telrorex.hhcx.model.flight.CreateOrderParameter
import com.telrorex.hhcx.model.flight.OrderResponse

object CardPayContract {
    interface Presenter : BasePresenter<CardPayContract.View> {

        fun getDefaultAddress()

        fun createOrder(parameter: CreateOrderParameter)

    }


    interface View : BaseView {

        fun defaultSuccess(addressInfo : AddressInfo?)
        fun orderSuccess(it: OrderResponse?)
        /**
         * Raised when createOrder gets response code 5012.
         */
        fun giftEmpty()
    }

}
