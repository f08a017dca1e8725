package com.telrorex.hhcx.http.api.observer

import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.BaseResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Shows a progress dialog on subscribe and hides it after the first result or error, but only when
 * isShowLoading and isHideLoading are both true.
 */
abstract class BaseResponseObserver<T>(
    private val view: BaseView? = null,
    private val isShowLoading: Boolean? = true,
    private val isHideLoading: Boolean? = true
) : Observer<BaseResponse<out T>> {

    var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        if (isShowLoading == true) view?.showProDialog()
        this.disposable = d
    }

    override fun onNext(resBean: BaseResponse<out T>) {
        onSuccess(resBean)
        // The dialog is dismissed after onSuccess returns. Passing isHideLoading false keeps it
        // visible, for example for a follow-up request.
        if (isShowLoading == true && isHideLoading == true) view?.dismissProDialog()
    }

    override fun onError(e: Throwable) {
        // Disposes before onFailure runs, so the failure handler sees an already-disposed
        // subscription.
        if (disposable?.isDisposed != true) disposable?.dispose()
        onFailure(e)
        if (isShowLoading == true && isHideLoading == true) view?.dismissProDialog()
    }

    override fun onComplete() {
        if (disposable!!.isDisposed != true) disposable?.dispose()
    }

    abstract fun onSuccess(resBean: BaseResponse<out T>)

    abstract fun onFailure(e: Throwable)


}
