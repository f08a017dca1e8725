/*
 * Serves MyFragment's three data requests. Each one runs on the IO scheduler and reports back on
 * the main thread. A response carrying SUCCESS_RESPONSE goes to the matching view callback; any
 * other code toasts the server message; a failure goes to the view's error handler. The view is
 * reached through mView with safe calls, so a result that arrives after mView becomes null does
 * not reach any callback.
 */
package com.telrorex.hhcx.fragment

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.home.GoodResponse
import com.telrorex.hhcx.model.user.VipPermissionResponse
import com.telrorex.hhcx.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class MyPresenter : BasePresenterImpl<MyContract.View>(), MyContract.Presenter {

    /**
     * Unlike the refresh-aware goods loader, this version never calls finishRefresh. A failed or
     * rejected request only shows a toast or reports the error.
     */
    override fun getGoodList(page_num: Int?, page_len: Int, type: String) {
        MyRetrofit.retrofit!!.getGoodList(page_num, page_len, type).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<GoodResponse>(mView, false) {

                override fun onSuccess(resBean: BaseResponse<GoodResponse>?) {
                    if (resBean?.code ==  BaseActivity.SUCCESS_RESPONSE) {
                        // The view receives result.data. If either result or data is null, the
                        // view gets null and goodSuccess shows an empty list.
                        mView?.goodSuccess(resBean?.result?.data)
                    }else ToastUtil.showLong(resBean?.msg)
                }
                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }

    override fun getMyVipCard() {
        // retrofit is force-unwrapped, so a null client throws here before any request is
        // made.
        MyRetrofit.retrofit!!.getMyVipCard().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<ArrayList<VipCardInfo>>(mView, false) {

                override fun onSuccess(resBean: BaseResponse<ArrayList<VipCardInfo>>?) {
                    if (resBean?.code ==  BaseActivity.SUCCESS_RESPONSE) {
                        // The whole result list is passed on. A null result shows as a count of
                        // zero in the view.
                        mView?.vipSuccess(resBean?.result)
                    }else ToastUtil.showLong(resBean?.msg)
                }
                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }

    override fun getVipPermission() {
        MyRetrofit.retrofit!!.getVipPermission().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<VipPermissionResponse>(mView, false) {

                override fun onSuccess(resBean: BaseResponse<VipPermissionResponse>?) {
                    if (resBean?.code ==  BaseActivity.SUCCESS_RESPONSE) {
                        // view_flights, taken from member_benefits, is the VIP flag. If it or
                        // anything on its path is null, the view receives null and hides the VIP
                        // mark.
                        mView?.vipPermissionSuccess(resBean?.result?.member_benefits?.view_flights)
                    }else ToastUtil.showLong(resBean?.msg)
                }
                // As in the other two requests, failures are passed on only; no toast is shown
                // here.
                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }
}
