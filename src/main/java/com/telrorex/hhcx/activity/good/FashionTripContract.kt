/*
 * Declares the presenter and view contract for the paged goods list, with page_num defaulting to
 * 1.
 */
package com.telrorex.hhcx.activity.good

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.home.GoodInfo

object FashionTripContract {
    interface Presenter : BasePresenter<View> {
        fun getGoodList(page_num: Int? = 1, page_len: Int, type: String)
    }

    interface View : BaseView {

        fun goodSuccess(goods: ArrayList<GoodInfo>?)

        fun finishRefresh()
    }
}
