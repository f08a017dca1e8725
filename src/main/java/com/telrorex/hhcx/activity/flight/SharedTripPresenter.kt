/*
 * Loads the data for a shared-trip screen: a card banner, departure cities, a flight list and the
 * user's VIP permission, each as a separate request on the shared Retrofit service. Every request
 * is subscribed on the IO scheduler and observed on the Android main thread, so the view callbacks
 * run on the UI thread. Each observer compares the response code with
 * BaseActivity.SUCCESS_RESPONSE, passes the payload to the attached view on a match and otherwise
 * shows the server's msg in a long toast. A thrown error goes to mView.error. Because mView is
 * read with safe calls, results that arrive after the view is gone are dropped.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.flight.FlightResponse
import com.telrorex.hhcx.model.home.BannerResponse
import com.telrorex.hhcx.model.user.VipPermissionResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SharedTripPresenter : BasePresenterImpl<SharedTripContract.View>(), SharedTripContract.Presenter {
    /**
     * 获取卡片轮播
     */
    override fun getBanner(location: String) {
        // The !! throws a NullPointerException if MyRetrofit.retrofit has not been set when this
        // runs. The banner and VIP observers are built with an extra false argument, unlike the
        // city and flight observers.
        MyRetrofit.retrofit!!.getBanner(location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<BannerResponse>(mView, false) {
                    override fun onSuccess(resBean: BaseResponse<BannerResponse>?) {

                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            // If result is null, the view receives null records rather than an
                            // empty list.
                            mView?.cardBannerSuccess(resBean?.result?.records)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }
                })

    }

    /**
     * 获取出发城市
     */
    override fun getDptCity() {
        MyRetrofit.retrofit!!.getDptCity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<ArrayList<String>>(mView) {
                    override fun onSuccess(resBean: BaseResponse<ArrayList<String>>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.citiesSuccess(resBean?.result)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }
                })
    }

    /**
     * 获取机票列表
     */
    override fun getFlightList(index: Int, city: String?, size: Int, today_special: String?) {
        // index is not sent with the request. It is only handed back to flightSuccess together
        // with the records.
        MyRetrofit.retrofit!!.getFlightList(city, size, today_special)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<FlightResponse>(mView) {
                    override fun onSuccess(resBean: BaseResponse<FlightResponse>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.flightSuccess(index, resBean?.result?.records)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }
                })
    }

    /**
     * 获取会员权限
     */
    override fun getVipPermission() {
        MyRetrofit.retrofit!!.getVipPermission()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<VipPermissionResponse>(mView, false) {
                    override fun onSuccess(resBean: BaseResponse<VipPermissionResponse>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            // Only the view_flights value is forwarded. A null response, result or
                            // member_benefits gives the view null.
                            mView?.vipSuccess(resBean?.result?.member_benefits?.view_flights)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }
                })
    }
}
