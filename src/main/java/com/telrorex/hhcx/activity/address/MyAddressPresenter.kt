package com.telrorex.hhcx.activity.address

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.address.AddressInfo
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MyAddressPresenter :BasePresenterImpl<MyAddressContract.View>()  ,MyAddressContract.Presenter{
    override fun getAddressList() {
        // This throws if MyRetrofit.retrofit has not been initialised yet.
        // The request runs on the IO thread and callbacks arrive on the main thread, so the view
        // can be touched directly.
        MyRetrofit.retrofit!!.getAddressList().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseResponseObserver<ArrayList<AddressInfo>>(mView) {
            override fun onSuccess(resBean: BaseResponse<out ArrayList<AddressInfo>>?) {
                // A response with a non-success code only shows its msg as a toast and does not
                // update the list.
                if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                    // A null result is still passed to the view, which then shows the empty
                    // layout.
                    mView?.addressSuccess(resBean?.result)
                } else {
                    ToastUtil.showLong(resBean?.msg)
                }
            }

            override fun onFailure(e: Throwable) {
                // Network and transport errors are passed to the view's generic error handler.
                mView?.error(e)
            }
        })
    }
}
