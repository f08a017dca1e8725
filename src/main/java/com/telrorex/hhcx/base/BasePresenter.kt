/*
 * Presenter contract for attaching and detaching a view. It can also collect disposables, and by
 * default addDisposable ignores them.
 */
package com.telrorex.hhcx.base

import io.reactivex.disposables.Disposable

interface BasePresenter<in T : BaseView?> {
    fun attachView(view: T)
    fun detachView()
    fun addDisposable(d: Disposable) {}
}
