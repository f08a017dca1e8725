/*
 * Pairs the sns detail screen with its presenter: the presenter takes a subject id to load, like,
 * unlike or delete, and reports load and delete results back through the view.
 */
package com.telrorex.hhcx.activity.sns

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.sns.SnsInfo

object SnsDetailContract {

    interface View : BaseView {

        fun dataSuccess(sns: SnsInfo?)
        fun deleteSuccess()
    }

    interface Presenter : BasePresenter<View> {

        fun getData(bbs_subject_id: String)
        fun doLike(bbs_subject_id: String)
        fun doUnLike(bbs_subject_id: String)
        fun deleteSubject(bbs_subject_id: String)
    }
}
