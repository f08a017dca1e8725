/*
 * Declares the view and presenter pair for creating or editing an Sns entry: the presenter fetches
 * an StsResponse and sends entry data, and the view receives the outcomes.
 */
package com.telrorex.hhcx.activity.sns

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.StsResponse
import com.telrorex.hhcx.model.sns.ImgInfo

object SnsReleaseContract {
    interface View : BaseView {
        fun stsSuccess(it: StsResponse?)
        fun releaseSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun getSts()
        fun releaseSns(title: String, content: String, pics: ArrayList<ImgInfo>)
        fun editSns(bbs_subject_id: String, title: String, content: String, pics: List<ImgInfo>)
    }
}
