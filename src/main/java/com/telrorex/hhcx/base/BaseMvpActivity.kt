/*
 * Base activity for MVP screens. It meets the BaseView contract by forwarding each of its four
 * methods straight to the BaseActivity implementation.
 */
package com.telrorex.hhcx.base

abstract class BaseMvpActivity<V: BaseView?, T: BasePresenter<V>?> : BaseActivity(), BaseView {

    override fun showProDialog() {
        super<BaseActivity>.showProDialog()
    }

    override fun dismissProDialog() {
        super<BaseActivity>.dismissProDialog()
    }

    override fun Login() {
        super<BaseActivity>.Login()
    }

    override fun error(e: Throwable?) {
        super<BaseActivity>.error(e)
    }

}
