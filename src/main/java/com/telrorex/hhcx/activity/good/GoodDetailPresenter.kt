/*
 * Fetches one goods item's details and the user's VIP permission, each as its own Retrofit call
 * run on the IO scheduler and observed on the Android main thread, then reports to the attached
 * GoodDetailContract.View. Both calls follow one pattern. A success code passes the typed result
 * to the view, any other code only shows the server message as a long toast, and a thrown error
 * goes to the view's error method.
 */
package com.telrorex.hhcx.activity.good

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.good.GoodDetailInfo
import com.telrorex.hhcx.model.user.VipPermissionResponse
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GoodDetailPresenter : BasePresenterImpl<GoodDetailContract.View>(), GoodDetailContract.Presenter {
    override fun getGoodDetail(goods_id: String) {
        // The !! throws a NullPointerException before any request is made if the shared retrofit
        // instance is still null.
        MyRetrofit.retrofit!!.getGoodDetail(goods_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            // A null result reaches the view as null, while a non-null result is
                            // cast and so must already be a GoodDetailInfo or the cast throws.
                            mView?.detailSuccess(if (resBean.result != null) resBean.result as GoodDetailInfo else null)
                        } else ToastUtil.showLong(resBean?.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }

                })
    }

    override fun getVipPermission() {
        MyRetrofit.retrofit!!.getVipPermission()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<Any>(mView) {
                    override fun onSuccess(resBean: BaseResponse<Any>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.vipSuccess(if (resBean.result != null) resBean.result as VipPermissionResponse else null)
                        } else ToastUtil.showLong(resBean?.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        mView?.error(e)
                    }

                })
    }

}
