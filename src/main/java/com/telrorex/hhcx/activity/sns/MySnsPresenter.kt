/*
 * Fetches one page of the user's posts and delivers it to MySnsContract.View on the main thread.
 * The response is typed Any and cast to FriendListResponse, whose data goes to dataSuccess;
 * dataSuccess stops the active indicator itself. On a non-success code or a failed request,
 * finishRefresh is called directly so the spinner never keeps spinning.
 */
package com.telrorex.hhcx.activity.sns

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.sns.FriendListResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MySnsPresenter: BasePresenterImpl<MySnsContract.View>() ,MySnsContract.Presenter{
    override fun getDataList(last_id: String, page_len: Int) {
        MyRetrofit.retrofit!!.getMySnsList(last_id,page_len)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseResponseObserver<Any>(mView,false){
                override fun onSuccess(resBean: BaseResponse<Any>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE)
                        // A null result passes null to dataSuccess, which the view treats as an
                        // empty last page.
                        mView?.dataSuccess((resBean?.result as FriendListResponse?)?.data)
                    else{
                        ToastUtil.showLong(resBean?.msg)
                        mView?.finishRefresh()
                    }
                }

                override fun onFailure(e: Throwable) {
                    // finishRefresh runs before error so the indicator stops whatever error does.
                    mView?.finishRefresh()
                    mView?.error(e)
                }

            })
    }
}
