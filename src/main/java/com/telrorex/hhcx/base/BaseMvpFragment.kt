/*
 * Base fragment for MVP screens. Its two progress-dialog methods forward directly to the
 * BaseFragment implementations.
 */
package com.telrorex.hhcx.base

abstract class BaseMvpFragment<V : BaseView?, T : BasePresenter<V>?> : BaseFragment(), BaseView {


    override fun showProDialog() {
        super<BaseFragment>.showProDialog()
    }

    override fun dismissProDialog() {
        super<BaseFragment>.dismissProDialog()
    }

}
