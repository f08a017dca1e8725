/*
 * Submits a flight reservation. createOrder sends the CreateOrderParameter on the IO scheduler and
 * answers the view on the main thread. A SUCCESS_RESPONSE code passes the OrderResponse to
 * orderSuccess, a TOKEN_RESPONSE code calls the view's Login(), and any other code shows the
 * server message as a toast.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.flight.CreateOrderParameter
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FlightReservePresenter : BasePresenterImpl<FlightReserveContract.View>(), FlightReserveContract.Presenter {
    override fun createOrder(parameter: CreateOrderParameter) {
        // Throws immediately if MyRetrofit.retrofit is null, because !! is applied before the
        // request is built.
        MyRetrofit.retrofit!!
                .createOrder(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<OrderResponse>(mView) {
                    override fun onSuccess(resBean: BaseResponse<out OrderResponse>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.orderSuccess(resBean?.result)
                        } else if (resBean?.code == BaseActivity.TOKEN_RESPONSE){
                            mView?.Login()
                        }else{
                            ToastUtil.showLong(resBean?.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }
                })
    }
}
