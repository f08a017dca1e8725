/*
 * Declares both sides of the requirement list: the presenter fetches a page by number and size,
 * and the view receives the rows or ends its refresh.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.RequirementInfo

/**
 * 需求列表
 */

object RequirementListContract {

    interface Presenter : BasePresenter<View>{
        fun getDataList(page_num:Int, page_len: Int)
    }

    interface View : BaseView {
        fun finishRefresh()
        fun dataSuccess(requirements: ArrayList<RequirementInfo>?)
    }
}
