/*
 * Checks that MyRetrofit's user-info call depends on the stored login token. With none saved it
 * returns TOKEN_RESPONSE. After the token issued for user 10001 is saved, the same call returns
 * SUCCESS_RESPONSE and the nickname that getById reports for that token.
 */
package com.telrorex.hhcx

import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendCallTest : AppHarness() {

    @Test
    fun callsCarryTheLoginToken() {
        // nobody logged in: the backend asks for a login
        assertEquals(BaseActivity.TOKEN_RESPONSE, MyRetrofit.retrofit!!.getUserInfo().blockingFirst().code)

        val token = backend.issueToken("10001")
        UserManager.saveToken(token)
        val user = MyRetrofit.retrofit!!.getUserInfo().blockingFirst()
        assertEquals(BaseActivity.SUCCESS_RESPONSE, user.code)
        assertEquals(backendResult("/api/user/base/getById", token = token).asJsonObject["nickname"].asString,
            user.result.nickname)
    }
}
