/*
 * Sends a review to the server through the shared Retrofit service and reports the outcome to the
 * attached view. The request runs on the IO scheduler and its result arrives on the main thread,
 * so the view callbacks can update the UI. Only a response code equal to
 * BaseActivity.SUCCESS_RESPONSE counts as success. Any other code toasts the server message, and
 * request failures go to the view's error handler.
 */
package com.telrorex.hhcx.activity.user

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.base.BasePresenterImpl
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ReleaseCommentPresenter: BasePresenterImpl<ReleaseCommentContract.View>(), ReleaseCommentContract.Presenter{
  override fun releaseComment(order_id: String, goods_id: String, star: String, content: String) {
   // retrofit is force-unwrapped, so MyRetrofit must be set up before this runs.
   MyRetrofit.retrofit!!.releaseComment( order_id, goods_id, star, content)
     .subscribeOn(Schedulers.io())
     .observeOn(AndroidSchedulers.mainThread())
     .subscribe(object : BaseResponseObserver<Any>(mView){
       override fun onSuccess(resBean: BaseResponse<Any>?) {
          if(resBean?.code == BaseActivity.SUCCESS_RESPONSE){
            mView?.commentSuccess()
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
