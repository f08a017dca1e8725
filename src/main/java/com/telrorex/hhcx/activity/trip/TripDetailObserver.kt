/*
 * Sends the trip-detail response to the presenter's current view. SUCCESS_RESPONSE passes the
 * result, which may be null, to detailSuccess. Other codes show the server message as a toast, and
 * failures go to error. Nothing is delivered while mView is null.
 */
package com.telrorex.hhcx.activity.trip

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.trip.TripInfo
import com.telrorex.hhcx.utils.ToastUtil

class TripDetailObserver(private val presenter: TripDetailPresenter, view: TripDetailContract.View?)
    : BaseResponseObserver<TripInfo>(view) {
    override fun onSuccess(resBean: BaseResponse<TripInfo>?) {
        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
            presenter.mView?.detailSuccess(resBean?.result)
        } else {
            ToastUtil.showLong(resBean?.msg)
        }
    }

    override fun onFailure(e: Throwable) {
        presenter.mView?.error(e)
    }
}
