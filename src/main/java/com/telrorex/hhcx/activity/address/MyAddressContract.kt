/*
 * Defines both sides of the address list screen: the presenter requests the list, and the view
 * receives it, possibly as null.
 */
package com.telrorex.hhcx.activity.address

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.address.AddressInfo

object MyAddressContract {
    interface View : BaseView {
        /**
         * 地址列表
         */
        fun addressSuccess(addresses: ArrayList<AddressInfo>?)
    }

    interface Presenter : BasePresenter<View> {
        /**
         * 请求地址列表
         */
        fun getAddressList()
    }

}
