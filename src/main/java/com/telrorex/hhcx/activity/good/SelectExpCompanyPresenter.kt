/*
 * Fetches the delivery-company list for the picker screen with one request, run on the IO
 * scheduler and delivered on the Android main thread. When the response code equals
 * BaseActivity.SUCCESS_RESPONSE, the list, which may be null, goes to dataSuccess. Any other code
 * shows the server's msg in a long toast, and transport failures go to the view's error method.
 */
package com.telrorex.hhcx.activity.good

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.good.ExpCompanyInfo
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SelectExpCompanyPresenter : BasePresenterImpl<SelectExpCompanyContract.View>(),
        SelectExpCompanyContract.Presenter{
    override fun getExpCompany() {
        val observable = MyRetrofit.retrofit!!
                .getExpCompany()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(object : BaseResponseObserver<ArrayList<ExpCompanyInfo>?>(mView) {
            override fun onSuccess(resBean: BaseResponse<ArrayList<ExpCompanyInfo>?>?) {
                if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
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
}
