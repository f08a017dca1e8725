/*
 * Defines the MVP contract for the comment list: CommentListActivity calls the presenter, and the
 * presenter reports back through the View callbacks.
 */
package com.telrorex.hhcx.activity.sns

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.sns.SnsCommentInfo

import java.util.ArrayList

object CommentListContract {
    interface Presenter : BasePresenter<View> {
        /**
         * last_id "" asks for the first page; otherwise it is the bbs_comment_id of the last row
         * already loaded.
         */
        fun getCommentList( bbs_subject_id:String,  size:Int,  last_id:String)
        fun addComment( content:String,  bbs_subject_id:String,  reply_to_id:String)
        fun doLike(  bbs_comment_id:String)
        fun doUnLike(   bbs_comment_id:String)
        fun deleteComment(   bbs_comment_id:String)
    }

    interface View : BaseView {
        fun finishRefresh()
        fun commentListSuccess(it: ArrayList<SnsCommentInfo>?)
        fun commentSuccess(it: SnsCommentInfo)
        fun deleteSuccess()

    }
}
