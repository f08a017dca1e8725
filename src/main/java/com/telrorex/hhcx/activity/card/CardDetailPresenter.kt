/*
 * Fetches one card's details by id and reports the outcome to the attached view. The request runs
 * on the io scheduler and is observed on the Android main thread, so the view callbacks can touch
 * widgets. A response whose code equals BaseActivity.SUCCESS_RESPONSE passes its result, which may
 * be null, to cardSuccess. Any other code shows msg as a long toast. Transport failures go to the
 * view's error.
 */
package com.telrorex.hhcx.activity.card

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.card.CardInfo
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CardDetailPresenter : BasePresenterImpl<CardDetailContract.View>(), CardDetailContract.Presenter {
    override fun getCardDetail(card_define_id: String) {
        // MyRetrofit.retrofit is force-unwrapped, so it must be initialised before this call or a
        // NullPointerException is thrown.
        MyRetrofit.retrofit!!.getCardDetail(card_define_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<CardInfo>(mView) {
                override fun onSuccess(resBean: BaseResponse<CardInfo>?) {
                    if(resBean?.code == BaseActivity.SUCCESS_RESPONSE){
                        // mView is read through a safe call, so no callback runs when no view is
                        // attached.
                        mView?.cardSuccess(resBean?.result)
                    }else{
                        ToastUtil.showLong(resBean?.msg)
                    }
                }

                override fun onFailure(e: Throwable?) {
                    mView?.error(e)
                }

            })
    }

}
