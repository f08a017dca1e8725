/*
 * Sends add, delete and activate requests for passengers and routes the server's answer to the
 * attached view. Each method calls the shared MyRetrofit service on the IO scheduler and observes
 * on the main thread. A response code equal to BaseActivity.SUCCESS_RESPONSE forwards the untyped
 * result to the matching view callback. Any other code shows the server message as a long toast,
 * and errors go to the view's error method. The parameter strings are passed through unchanged, so
 * callers decide their format.
 */
package com.telrorex.hhcx.activity.passenger

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddPassengerPresenter : BasePresenterImpl<AddPassengerContract.View>(),
    AddPassengerContract.Presenter {

    override fun addPassenger(addParameter: String) {
        // Throws NullPointerException if MyRetrofit.retrofit is still null; the request never
        // starts in that case.
        MyRetrofit.retrofit!!.addPassenger(addParameter)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<Any>(mView) {
                override fun onSuccess(resBean: BaseResponse<Any>?) {
                    // A null response fails this check and takes the toast path, so addSuccess
                    // only runs on a matching code.
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        mView?.addSuccess(resBean.result)
                    } else {
                        ToastUtil.showLong(resBean?.msg)
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }

            })
    }

    override fun deletePassenger(user_credentials_id: String) {
        MyRetrofit.retrofit!!.deletePassenger(user_credentials_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<Any>(mView) {
                override fun onSuccess(resBean: BaseResponse<Any>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        mView?.deleteSuccess(resBean.result)
                    } else {
                        ToastUtil.showLong(resBean?.msg)
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }

            })
    }

    /**
     * Same success, toast and error routing as addPassenger, reporting to activeSuccess.
     */
    override fun cardActive(activeParameter: String) {
        MyRetrofit.retrofit!!.cardActive(activeParameter)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<Any>(mView) {
                override fun onSuccess(resBean: BaseResponse<Any>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        mView?.activeSuccess(resBean.result)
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
