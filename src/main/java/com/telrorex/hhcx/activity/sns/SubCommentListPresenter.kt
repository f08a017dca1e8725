/*
 * Drives a sub-comment list through five network calls that share one pattern: each MyRetrofit
 * request runs on the IO scheduler, reports on the Android main thread, and hands its BaseResponse
 * to an observer bound to mView. Loading, adding and deleting forward a SUCCESS_RESPONSE result to
 * the view, show the server msg as a long toast otherwise, and send thrown errors to mView.error.
 * Liking and unliking drop their outcomes.
 */
package com.telrorex.hhcx.activity.sns

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.sns.SnsCommentInfo
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SubCommentListPresenter : BasePresenterImpl<SubCommentListContract.View>(), SubCommentListContract.Presenter {
    override fun getCommentList(bbs_subject_id: String, root_id: String, size: Int, last_id: String) {
        // size and last_id are passed straight through; the presenter keeps no paging state, so
        // the caller must track the last id between pages.
        val responseObservable = MyRetrofit.retrofit!!.getSubCommentList(bbs_subject_id, root_id, size, last_id)
        responseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseResponseObserver<ArrayList<SnsCommentInfo>>(mView) {
            override fun onSuccess(resBean: BaseResponse<ArrayList<SnsCommentInfo>>?) {
                if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                    // The list may be null and is forwarded unchanged to commentListSuccess.
                    mView?.commentListSuccess(resBean?.result)
                } else {
                    ToastUtil.showLong(resBean?.msg)
                }
            }

            override fun onFailure(e: Throwable) {
                mView?.error(e)
            }
        })
    }

    override fun doLike(bbs_comment_id: String) {
        val responseObservable = MyRetrofit.retrofit!!.commentLike(bbs_comment_id)
        // These observers pass false as a second constructor argument, unlike the other calls, and
        // both callbacks are empty, so neither a result nor an error reaches the view or a toast.
        responseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseResponseObserver<Any>(mView, false) {
            override fun onSuccess(resBean: BaseResponse<Any>?) {

            }

            override fun onFailure(e: Throwable) {

            }
        })
    }

    override fun doUnLike(bbs_comment_id: String) {
        val responseObservable = MyRetrofit.retrofit!!.commentUnLike(bbs_comment_id)
        responseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseResponseObserver<Any>(mView, false) {
            override fun onSuccess(resBean: BaseResponse<Any>?) {

            }

            override fun onFailure(e: Throwable) {

            }
        })
    }

    override fun addComment(content: String, bbs_subject_id: String, reply_to_id: String) {
        // reply_to_id is sent as given; the SnsCommentInfo returned by the server, possibly null,
        // is handed to commentSuccess.
        val responseObservable = MyRetrofit.retrofit!!.addComment(content, bbs_subject_id, reply_to_id)
        responseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseResponseObserver<SnsCommentInfo>(mView) {
            override fun onSuccess(resBean: BaseResponse<SnsCommentInfo>?) {
                if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                    mView?.commentSuccess(resBean?.result)
                } else {
                    ToastUtil.showLong(resBean?.msg)
                }
            }

            override fun onFailure(e: Throwable) {
                mView?.error(e)
            }
        })
    }

    override fun deleteComment(bbs_comment_id: String) {
        val responseObservable = MyRetrofit.retrofit!!.deleteComment(bbs_comment_id)
        // deleteSuccess carries no id, so the view must remember which comment it asked to delete.
        responseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseResponseObserver<Any>(mView) {
            override fun onSuccess(resBean: BaseResponse<Any>?) {
                if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                    mView?.deleteSuccess()
                } else {
                    ToastUtil.showLong(resBean?.msg)
                }
            }

            override fun onFailure(e: Throwable) {
                mView?.error(e)
            }
        })
    }
}
