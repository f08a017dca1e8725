/*
 * Pairs MyFragment, which implements View, with MyPresenter, which implements Presenter; each
 * fetch method has a matching view callback.
 */
package com.telrorex.hhcx.fragment

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.home.GoodInfo

import java.util.ArrayList

object MyContract {

    interface View : BaseView {

        fun vipSuccess(list: ArrayList<VipCardInfo>?)

        fun vipPermissionSuccess(isVip: Boolean?)

        fun goodSuccess(goods: ArrayList<GoodInfo>?)
    }

    interface Presenter : BasePresenter<View> {

        fun getMyVipCard()

        fun getVipPermission()

        /**
         * page_num defaults to 1, so getGoodList(page_len = 6, type = "1") requests the first
         * page.
         */
        fun getGoodList(page_num: Int? = 1, page_len: Int, type: String)
    }
}
