/*
 * Sends the logistics form through the MyRetrofit service on an IO thread and handles the reply on
 * the main thread. A reply whose code equals BaseActivity.SUCCESS_RESPONSE triggers the view's
 * submitSuccess. Any other code shows the server message as a long toast. Transport failures go to
 * the view's error handler.
 */
package com.telrorex.hhcx.activity.good

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SubmitExpInfoPresenter : BasePresenterImpl<SubmitExpInfoContract.View>(), SubmitExpInfoContract.Presenter{

    override fun submitExpInfo(
        order_id: String,
        delivery_company_id: String,
        tracking_number: String,
        mobile: String,
        extra_info: String
    ) {
        // The double-bang throws if the shared Retrofit client has not been built yet.
        MyRetrofit.retrofit!!.submitExpInfo(order_id,delivery_company_id,tracking_number,mobile,extra_info)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<Any>(mView) {
                override fun onSuccess(resBean: BaseResponse<Any>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        // mView is read with a safe call, so if it is null the result is dropped.
                        mView?.submitSuccess()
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
