/*
 * Loads the user's default address and submits a card order through the shared Retrofit service,
 * running each request on the IO scheduler and delivering results on the Android main thread. The
 * address result follows a plain success-or-toast path. Order creation routes several server codes
 * to separate view callbacks. In both cases transport failures go to the view's error callback.
 */
package com.telrorex.hhcx.activity.card

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.address.AddressInfo
import com.telrorex.hhcx.model.flight.CreateOrderParameter
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CardPayPresenter : BasePresenterImpl<CardPayContract.View>(), CardPayContract.Presenter {
    override fun createOrder(parameter: CreateOrderParameter) {
        MyRetrofit.retrofit!!
                .createOrder(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<OrderResponse>(mView) {
                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }

                    override fun onSuccess(resBean: BaseResponse<out OrderResponse>?) {
                        // Dispatches on the response code. SUCCESS_RESPONSE passes the order on,
                        // TOKEN_RESPONSE asks the view to log in, and "5012" triggers giftEmpty.
                        // Any other code, including the null from a null response, shows the
                        // server message as a toast.
                        when (resBean?.code) {
                            BaseActivity.SUCCESS_RESPONSE -> {
                                mView?.orderSuccess(resBean?.result)
                            }
                            BaseActivity.TOKEN_RESPONSE -> mView?.Login()
                            "5012" -> {
                                mView?.giftEmpty()
                            }
                            else -> ToastUtil.showLong(resBean?.msg)
                        }

                    }

                })

    }

    /**
     * Unlike createOrder, this handler gives TOKEN_RESPONSE no special treatment, so that code
     * ends in the toast branch.
     */
    override fun getDefaultAddress() {
        MyRetrofit.retrofit!!
                .getDefaultAddress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<AddressInfo>(mView) {
                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }

                    override fun onSuccess(resBean: BaseResponse<out AddressInfo>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.defaultSuccess(resBean?.result)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                })
    }
}
