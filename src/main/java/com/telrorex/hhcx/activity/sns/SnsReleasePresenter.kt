/*
 * Implements the release presenter with three network calls, each built the same way. A MyRetrofit
 * request is subscribed on the IO scheduler, its result is delivered on the Android main thread,
 * and a BaseResponseObserver bound to mView reports back. A SUCCESS_RESPONSE code calls the view,
 * any other code shows the server msg as a long toast, and a thrown error goes to mView.error.
 */
package com.telrorex.hhcx.activity.sns

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.StsResponse
import com.telrorex.hhcx.model.sns.ImgInfo
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SnsReleasePresenter : BasePresenterImpl<SnsReleaseContract.View>(), SnsReleaseContract.Presenter {

    override fun getSts() {
        // The !! throws at once if MyRetrofit.retrofit has not been set, before any subscription
        // is made.
        val responseObservable = MyRetrofit.retrofit!!.getSts()
        responseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseResponseObserver<StsResponse>(mView) {
            override fun onSuccess(resBean: BaseResponse<StsResponse>?) {
                // Every mView?. call is skipped if no view is set when the response arrives.
                if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                    // result may be null and is passed on as is, so stsSuccess must accept a null
                    // StsResponse.
                    mView?.stsSuccess(resBean?.result)
                } else {
                    ToastUtil.showLong(resBean?.msg)
                }
            }

            override fun onFailure(e: Throwable) {
                mView?.error(e)
            }
        })
    }

    override fun releaseSns(title: String, content: String, pics: ArrayList<ImgInfo>) {
        val responseObservable = MyRetrofit.retrofit!!.releaseSns(title, content, pics)
        responseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseResponseObserver<Any>(mView) {
            override fun onSuccess(resBean: BaseResponse<Any>?) {
                if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                    mView?.releaseSuccess()
                } else {
                    ToastUtil.showLong(resBean?.msg)
                }
            }

            override fun onFailure(e: Throwable) {
                mView?.error(e)
            }
        })
    }

    override fun editSns(bbs_subject_id: String, title: String, content: String, pics: List<ImgInfo>) {
        // An edit sends bbs_subject_id alongside the same fields as releaseSns and reports success
        // through the same releaseSuccess callback, so the view cannot tell the two apart by
        // callback alone.
        val responseObservable = MyRetrofit.retrofit!!.editSns(bbs_subject_id, title, content, pics)
        responseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseResponseObserver<Any>(mView) {
            override fun onSuccess(resBean: BaseResponse<Any>?) {
                if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                    mView?.releaseSuccess()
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
