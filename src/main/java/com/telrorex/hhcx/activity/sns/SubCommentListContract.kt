/*
 * Declares the contract for a sub-comment list fetched by subject and root_id: the presenter loads
 * pages, likes, unlikes, adds and deletes by id, and the view receives the list, a new comment or
 * a deletion result.
 */
package com.telrorex.hhcx.activity.sns

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.sns.SnsCommentInfo

object SubCommentListContract {
    interface Presenter : BasePresenter<View> {
        fun getCommentList(bbs_subject_id: String, root_id: String, size: Int, last_id: String)
        fun doLike(bbs_comment_id: String)
        fun doUnLike(bbs_comment_id: String)
        fun addComment(content: String, bbs_subject_id: String, reply_to_id: String)
        fun deleteComment(bbs_comment_id: String)
    }

    interface View : BaseView {
        fun commentListSuccess(list: ArrayList<SnsCommentInfo>?)
        fun finishRefresh()
        fun commentSuccess(it: SnsCommentInfo?)
        fun deleteSuccess()
    }
}
