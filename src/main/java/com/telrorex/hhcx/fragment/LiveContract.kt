/*
 * Links a presenter that requests one page of goods by type, with page_num defaulting to 1, to a
 * view that receives the goods.
 */
package com.telrorex.hhcx.fragment

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.home.GoodInfo

object LiveContract {
    interface Presenter : BasePresenter<View> {
        fun getGoodList(page_num: Int? = 1, page_len: Int, type: String)
    }

    interface View : BaseView {
        fun finishRefresh()
        fun goodSuccess(goods: ArrayList<GoodInfo>?)
    }
}
