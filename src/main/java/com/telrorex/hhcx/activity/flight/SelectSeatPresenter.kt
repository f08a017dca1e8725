/*
 * Requests a flight's seat map over the network and passes a successful result to the attached
 * view.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.flight.SeatResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SelectSeatPresenter : BasePresenterImpl<SelectSeatContract.View>(), SelectSeatContract.Presenter {
  override fun getSeatData(flight_id: String) {

    // The request runs on the io scheduler and the result arrives on the main thread, so the view
    // can update its UI. If retrofit is null, the !! throws.
    MyRetrofit.retrofit!!.getSeatData(flight_id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : BaseResponseObserver<SeatResponse?>(mView) {
          override fun onSuccess(resBean: BaseResponse<SeatResponse?>?) {

            // Only the success code reaches seatSuccess; any other code shows the server message,
            // and the view gets no callback.
            if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
              mView?.seatSuccess(resBean?.result)
            } else {
              ToastUtil.showLong(resBean?.msg)
            }

          }

          override fun onFailure(e: Throwable) {
            // Failures reported by the observer go to the view's error handler.
            mView?.error(e)
          }
        })

  }
}
