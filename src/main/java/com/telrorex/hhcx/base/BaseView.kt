/*
 * Callbacks a presenter invokes on its screen for progress dialogs, Login and error reporting.
 */
package com.telrorex.hhcx.base

interface BaseView {
    fun showProDialog()
    fun dismissProDialog()
    fun Login()
    fun error(e: Throwable?)
}
