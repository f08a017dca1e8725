/*
 * Pairs a presenter that fetches one page of the user's posts after last_id with a view that
 * receives the page or stops its indicators.
 */
package com.telrorex.hhcx.activity.sns

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.sns.SnsInfo

object MySnsContract {
    interface View : BaseView {
        fun finishRefresh()
        fun dataSuccess(list: java.util.ArrayList<SnsInfo>?)
    }
    interface Presenter : BasePresenter<View> {
        /**
         * An empty last_id requests the first page.
         */
        fun getDataList(last_id:String="", page_len: Int)
    }
}
