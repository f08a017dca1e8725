/*
 * Holds the attached view and a CompositeDisposable that gathers subscriptions. detachView clears
 * the view and disposes everything that was added.
 */
package com.telrorex.hhcx.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePresenterImpl<T: BaseView?> : BasePresenter<T> {

    var mView: T? = null
    private val mDisposable = CompositeDisposable()

    open fun getView(): T? {
        return mView
    }

    override fun addDisposable(d: Disposable) {
        mDisposable.add(d)
    }

    override fun attachView(view: T) {
        mView = view
    }

    override fun detachView() {
        mView = null
        // A disposed CompositeDisposable disposes any Disposable added to it later at once, so a
        // presenter cannot be reused after it is detached.
        mDisposable.dispose()
    }

}
