/*
 * Loads the home screen's data: banners, departure cities, flights, goods lists, sold airplanes
 * and VIP permission. Each request goes through MyRetrofit.retrofit, so that field must be set
 * before any method runs or the !! throws. Work runs on the IO scheduler and results arrive on the
 * Android main thread, where they reach the attached mView. A success code forwards the result to
 * a view callback, any other code shows the response's msg as a long toast, and a failure goes to
 * mView.error. Every view call uses ?., so a null mView silently drops the result.
 */
package com.telrorex.hhcx.fragment

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.model.flight.FlightResponse
import com.telrorex.hhcx.model.home.BannerResponse
import com.telrorex.hhcx.model.home.GoodResponse
import com.telrorex.hhcx.model.user.VipPermissionResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HomePresenter :BasePresenterImpl<HomeContract.View>(), HomeContract.Presenter{


    /**
     * A location of "1" sends the records to the top banner and "2" to the card banner; a success
     * for any other location reaches no view callback. finishRefresh runs first in both onSuccess
     * and onFailure, so the refresh indicator stops whatever the outcome.
     */
    override fun getBanner(location: String) {
        MyRetrofit.retrofit!!.getBanner(location)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<BannerResponse>(mView, false) {
                override fun onSuccess(resBean: BaseResponse<BannerResponse>?) {
                    mView?.finishRefresh()
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        if (location == "1") {
                            mView?.topBannerSuccess(resBean?.result?.records)
                        } else if (location == "2") {
                            mView?.cardBannerSuccess(resBean?.result?.records)
                        }
                    } else {
                        ToastUtil.showLong(resBean?.msg)
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.finishRefresh()
                    mView?.error(e)
                }
            })
    }

    /**
     * The city list is passed on as returned, and it may be null if the response has no result.
     */
    override fun getDptCity(){
        MyRetrofit.retrofit!!.getDptCity()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())!!
            .subscribe(object : BaseResponseObserver<ArrayList<String>>(mView, false) {
                override fun onSuccess(resBean: BaseResponse<ArrayList<String>>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        mView?.citiesSuccess( resBean?.result)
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
     * index is not sent to the server; it is only handed back to flightSuccess so the view can
     * tell which request a list of records belongs to.
     */
    override fun getFlightList(index: Int,city: String?, size: Int, today_special: String?) {
        MyRetrofit.retrofit!!.getFlightList(city, size, today_special)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<FlightResponse>(mView, false) {
                override fun onSuccess(resBean: BaseResponse<FlightResponse>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        mView?.flightSuccess(index, resBean?.result?.records)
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
     * The results are routed by type: "3" goes to amazingTripSuccess and "4" to
     * themeFlightSuccess, while a success for any other type reaches no view callback.
     */
    override fun getGoodList(page_num: Int?, page_len: Int, type: String, is_recommend: String?) {
        MyRetrofit.retrofit!!.getGoodList(page_num, page_len, type, is_recommend = is_recommend)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())!!
            .subscribe(object : BaseResponseObserver<GoodResponse>(mView, false) {
                override fun onSuccess(resBean: BaseResponse<GoodResponse>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        if (type == "3") {
                            mView?.amazingTripSuccess(resBean?.result?.data)
                        } else if (type == "4") {
                            mView?.themeFlightSuccess(resBean?.result?.data)
                        }
                    } else {
                        ToastUtil.showLong(resBean?.msg)
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }


    override fun getSoldAirplane(){
        MyRetrofit.retrofit!!.getSoldAirplane()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())!!
            .subscribe(object : BaseResponseObserver<ArrayList<AirplaneInfo>>(mView, false) {
                // The whole result list goes to airplaneSuccess unchanged, with no filtering or
                // paging.
                override fun onSuccess(resBean: BaseResponse<ArrayList<AirplaneInfo>>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        mView?.airplaneSuccess( resBean?.result)
                    } else {
                        ToastUtil.showLong(resBean?.msg)
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }


    override fun getVipPermission(){
        MyRetrofit.retrofit!!.getVipPermission()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())!!
            .subscribe(object : BaseResponseObserver<VipPermissionResponse>(mView, false) {
                override fun onSuccess(resBean: BaseResponse<VipPermissionResponse>?) {
                    // Besides success and toast, a TOKEN_RESPONSE code makes the view run Login
                    // instead of showing the message.
                    when (resBean?.code) {
                        BaseActivity.SUCCESS_RESPONSE -> {
                            // Only member_benefits.view_flights reaches the view, and any null
                            // along that chain passes null.
                            mView?.vipSuccess(resBean?.result?.member_benefits?.view_flights)
                        }
                        BaseActivity.TOKEN_RESPONSE -> mView?.Login()
                        else -> ToastUtil.showLong(resBean?.msg)
                    }
                }

                override fun onFailure(e: Throwable) {
                    mView?.error(e)
                }
            })
    }
}
