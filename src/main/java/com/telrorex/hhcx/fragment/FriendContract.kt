package com.telrorex.hhcx.fragment

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.sns.SnsInfo

/**
 * Contract between the friend-circle tab and its presenter: a cursor-paged feed.
 */
object FriendContract {
    interface View : BaseView {
        fun finishRefresh()
        /**
         * list may be null. Implementations must handle null as well as an empty page.
         */
        fun dataSuccess(list: java.util.ArrayList<SnsInfo>?)
    }

    interface Presenter : BasePresenter<View> {
        /**
         * An empty last_id asks for the first page.
         */
        fun getDataList(last_id: String = "", page_len: Int)
    }
}
