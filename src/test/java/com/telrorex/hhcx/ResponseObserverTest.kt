/*
 * Checks on the plain JVM how BaseResponseObserver drives a BaseView's loading dialog through its
 * show and hide flags, using a fake view that counts the calls.
 */
package com.telrorex.hhcx

import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test

class ResponseObserverTest {

    /**
     * Counts the dialog calls; login and error do nothing here.
     */
    private class View : BaseView {
        var shown = 0
        var hidden = 0
        override fun showProDialog() { shown++ }
        override fun dismissProDialog() { hidden++ }
        override fun Login() {}
        override fun error(e: Throwable?) {}
    }

    /**
     * Observable.just and Observable.error emit during subscribe, so seen is complete when run
     * returns. Each callback records ok or fail with the result or the message.
     */
    private fun run(view: View, source: Observable<BaseResponse<String>>, show: Boolean, hide: Boolean): List<String> {
        val seen = ArrayList<String>()
        source.subscribe(object : BaseResponseObserver<String>(view, show, hide) {
            override fun onSuccess(resBean: BaseResponse<String>?) { seen.add("ok:" + resBean?.result) }
            override fun onFailure(e: Throwable?) { seen.add("fail:" + e?.message) }
        })
        return seen
    }

    @Test
    fun theLoadingDialogFollowsTheAnswer() {
        val answer = Observable.just(BaseResponse("200", "", "x", ""))
        val failure = Observable.error<BaseResponse<String>>(IllegalStateException("down"))

        // Both success and failure show the dialog once and hide it once.
        View().let { assertEquals(listOf("ok:x"), run(it, answer, true, true)); assertEquals(1 to 1, it.shown to it.hidden) }
        View().let { assertEquals(listOf("fail:down"), run(it, failure, true, true)); assertEquals(1 to 1, it.shown to it.hidden) }
        // kept for a follow-up request
        View().let { run(it, answer, true, false); assertEquals(1 to 0, it.shown to it.hidden) }
        // a quiet call shows nothing
        View().let { run(it, answer, false, true); assertEquals(0 to 0, it.shown to it.hidden) }
    }
}
