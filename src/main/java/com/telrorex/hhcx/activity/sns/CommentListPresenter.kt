/*
 * Sends the comment requests for one subject (list, like, unlike, add, delete) through MyRetrofit.
 * Each request runs on the IO scheduler, and its result is delivered on the Android main thread to
 * a BaseResponseObserver bound to mView. On a response whose code equals
 * BaseActivity.SUCCESS_RESPONSE, the matching view callback runs; any other code shows the
 * server's msg as a long toast. Every view call goes through mView?, so nothing reaches the screen
 * if no view is attached when the response arrives.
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

class CommentListPresenter: BasePresenterImpl<CommentListContract.View>(),CommentListContract.Presenter{
    /**
     * Pages by cursor: size is the page length and last_id is the id the next page starts after.
     */
    override fun getCommentList(bbs_subject_id: String, size: Int, last_id: String) {
        MyRetrofit.retrofit!!.getCommentList(bbs_subject_id,size,last_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseResponseObserver<ArrayList<SnsCommentInfo>>(mView){
                override fun onSuccess(resBean: BaseResponse<ArrayList<SnsCommentInfo>>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE)
                        // The result list is passed on as is, so the view may receive null on a
                        // success code.
                        mView?.commentListSuccess(resBean?.result)
                    else
                        ToastUtil.showLong(resBean?.msg)
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }

            })
    }

    /**
     * Like and unlike pass false as the observer's second argument and leave both handlers empty,
     * so the view gets no callback on success or on failure.
     */
    override fun doLike(bbs_comment_id: String) {
        MyRetrofit.retrofit!!.commentLike(bbs_comment_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseResponseObserver<Any>(mView,false){
                override fun onSuccess(resBean: BaseResponse<Any>?) {
                }

                override fun onFailure(e: Throwable) {
                }

            })
    }

    override fun doUnLike(bbs_comment_id: String) {
        MyRetrofit.retrofit!!.commentUnLike(bbs_comment_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseResponseObserver<Any>(mView,false){
                override fun onSuccess(resBean: BaseResponse<Any>?) {
                }

                override fun onFailure(e: Throwable) {
                }

            })
    }

    override fun addComment(content: String, bbs_subject_id: String, reply_to_id: String) {
        MyRetrofit.retrofit!!.addComment(content,bbs_subject_id,reply_to_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseResponseObserver<SnsCommentInfo>(mView){
                override fun onSuccess(resBean: BaseResponse<SnsCommentInfo>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE)
                        // commentSuccess runs only with a non-null result; a success code with a
                        // null result produces neither a callback nor a toast.
                        resBean?.result?.let { mView?.commentSuccess(it) }
                    else
                        ToastUtil.showLong(resBean?.msg)
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }

            })
    }

    override fun deleteComment(bbs_comment_id: String) {
        MyRetrofit.retrofit!!.deleteComment(bbs_comment_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseResponseObserver<Any>(mView){
                override fun onSuccess(resBean: BaseResponse<Any>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE)
                        // deleteSuccess carries no id, so the view must track which comment it
                        // asked to delete.
                        mView?.deleteSuccess()
                    else
                        ToastUtil.showLong(resBean?.msg)
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }

            })
    }
}
