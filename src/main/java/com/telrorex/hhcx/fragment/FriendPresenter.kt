/*
 * Fetches one page of the feed for the attached view, running the request on the IO scheduler and
 * delivering the outcome on the main thread.
 */
package com.telrorex.hhcx.fragment

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.sns.FriendListResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FriendPresenter :BasePresenterImpl<FriendContract.View>(),FriendContract.Presenter{
    override fun getDataList(last_id: String, page_len: Int) {
        // retrofit must already be set, or the !! throws NullPointerException.
        MyRetrofit.retrofit!!.getFriendList(last_id, page_len)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<FriendListResponse>(mView, false) {
                override fun onSuccess(resBean: BaseResponse<FriendListResponse>?) {
                    // Only a success code passes the page to the view. Otherwise the server
                    // message is shown and the indicators are stopped, leaving the list unchanged.
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        mView?.dataSuccess(resBean?.result?.data)
                    } else {
                        ToastUtil.showLong(resBean?.msg)
                        mView?.finishRefresh()
                    }
                }

                // Stops the indicator before handing the error to the view.
                override fun onFailure(e: Throwable?) {
                    mView?.finishRefresh()
                    mView?.error(e)
                }
            })
    }
}
