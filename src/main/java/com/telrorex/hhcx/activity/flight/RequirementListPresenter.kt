/*
 * Fetches one page of requirements over Retrofit on the IO scheduler and delivers the outcome to
 * the attached view on the main thread. A success code passes result.data to dataSuccess, and the
 * view ends its own indicator there. Every other outcome calls finishRefresh here, so each reply
 * or error ends the list's refresh or load-more.
 */
package com.telrorex.hhcx.activity.flight

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.RequirementResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.schedulers.Schedulers

class RequirementListPresenter: BasePresenterImpl<RequirementListContract.View>(), RequirementListContract.Presenter {

    override fun getDataList(page_num: Int, page_len: Int) {
        // retrofit is force-unwrapped, so it must be set up before any page is requested.
        MyRetrofit.retrofit!!.getRequirementList(page_num, page_len)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<RequirementResponse>(mView) {
                    override fun onSuccess(resBean: BaseResponse<RequirementResponse>?) {
                        // A non-success code shows the server message and ends the view's refresh
                        // indicator.
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            // result or its data may be null, and the view treats a null list the
                            // same as an empty page.
                            mView?.dataSuccess(resBean?.result?.data)
                        } else {
                            ToastUtil.showLong(resBean?.msg)
                            mView?.finishRefresh()
                        }
                    }

                    // Network or parsing errors go to the view's shared error handler, and the
                    // refresh indicator is ended.
                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                        mView?.finishRefresh()
                    }

                })
    }
}
