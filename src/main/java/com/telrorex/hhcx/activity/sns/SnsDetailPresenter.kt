/*
 * Sends the detail screen's four requests for a post id through the shared Retrofit service, each
 * subscribed on the io scheduler and delivered on the main thread. Load and delete compare the
 * response code with BaseActivity.SUCCESS_RESPONSE: on a match the result goes to the view, and
 * otherwise the server message is shown as a toast. Like and unlike ignore a successful response,
 * so the on-screen count stays as the activity set it. Every transport failure goes to the view's
 * error method, and all view calls use a safe call, so they are skipped while mView is null.
 */
package com.telrorex.hhcx.activity.sns

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.sns.SnsInfo
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SnsDetailPresenter : BasePresenterImpl<SnsDetailContract.View>(), SnsDetailContract.Presenter {
    override fun getData(bbs_subject_id: String) {
        // MyRetrofit.retrofit must be set before any method here runs, or the !! throws.
        MyRetrofit.retrofit!!.getSnsDetail(bbs_subject_id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<SnsInfo>(mView) {
                    override fun onSuccess(resBean: BaseResponse<SnsInfo>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            // A success code with a null result still reaches dataSuccess, which
                            // then fills the views from nulls.
                            mView?.dataSuccess(resBean?.result)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }
                })
    }

    override fun doLike(bbs_subject_id: String) {
        MyRetrofit.retrofit!!.snsLike(bbs_subject_id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView, false) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                    }

                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }
                })
    }

    override fun doUnLike(bbs_subject_id: String) {
        MyRetrofit.retrofit!!.snsUnLike(bbs_subject_id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView, false) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                    }

                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }
                })
    }

    override fun deleteSubject(bbs_subject_id: String) {
        MyRetrofit.retrofit!!.deleteSubject(bbs_subject_id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            // Only a success code closes the screen; any other code leaves the
                            // post shown and toasts the message.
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
