/*
 * Loads the user's VIP cards and the certificates needed to activate one, each over RxJava with
 * the request on an IO thread and the reply on the main thread. A success code forwards result to
 * the view, any other code shows msg as a long toast, and an error goes to the view's error
 * method. The view is read through mView?., so a detached view receives nothing.
 */
package com.telrorex.hhcx.activity.card

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MyCardPresenter : BasePresenterImpl<MyCardContract.View>(), MyCardContract.Presenter {
    override fun getMyCard() {
        MyRetrofit.retrofit!!.getMyVipCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<ArrayList<VipCardInfo>>(mView) {
                    override fun onSuccess(resBean: BaseResponse<ArrayList<VipCardInfo>>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.cardSuccess(resBean?.result)
                        } else
                            ToastUtil.showLong(resBean?.msg)
                    }

                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }
                })
    }

    override fun getActiveCer(vipCardInfo: VipCardInfo) {
        // The endpoint takes no card argument. The observer's closure keeps vipCardInfo and passes
        // it back with the certificates, so the view knows which card to activate.
        MyRetrofit.retrofit!!.getActiveCer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponseObserver<ArrayList<CertificateInfo>>(mView) {
                    override fun onSuccess(resBean: BaseResponse<ArrayList<CertificateInfo>>?) {
                        if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                            mView?.activeCerSuccess(resBean?.result, vipCardInfo)
                        } else
                            ToastUtil.showLong(resBean?.msg)
                    }

                    override fun onFailure(e: Throwable) {
                        mView?.error(e)
                    }
                })
    }

}
