/*
 * Robolectric tests that drive the sign-in screens the way a user does and then check what the app
 * stored against the backend and UserManager. The first test goes from MainActivity's fourth tab
 * to LoginActivity, logs in a fresh mobile by SMS code and checks that MyFragment shows the
 * backend's nickname. The second feeds a WeChat authorization answer into LoginActivity, follows
 * it to BindPhoneActivity and binds a mobile. It then checks that the openid logs in that same
 * user. Both tests wait for asynchronous work with settleUntil and take each newly started screen
 * with next.
 */
package com.telrorex.hhcx

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.activity.login.BindPhoneActivity
import com.telrorex.hhcx.activity.login.LoginActivity
import com.telrorex.hhcx.fragment.MyFragment
import com.telrorex.hhcx.utils.UserManager
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginJobTest : AppHarness() {

    @Test
    fun myAsksForALogin_aMobileAndItsSmsCodeLogInANewUser_andMyShowsThem() {
        // The flag is written before setup() so it is already stored when MainActivity is created.
        MMKV.mmkvWithID("kv_config").encode("is_first", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.home_rb4).performClick()
        val login = next<LoginActivity>(main)

        typeMobileAndSmsCode(login, "13655556666")
        // A 60 s countdown is expected, but 59 s is accepted because one tick may pass before the
        // assertion reads the label.
        assertTrue(login.findViewById<TextView>(R.id.send_code).text.matches(Regex("(60|59)s 后重新获取")))
        login.findViewById<CheckBox>(R.id.cb).isChecked = true
        login.findViewById<TextView>(R.id.login_btn).performClick()
        // The login is judged done only when LoginActivity finishes itself; reading the session
        // earlier could see no token.
        settleUntil { login.isFinishing }

        // The record is fetched with the token the app saved, so a match proves the app's session
        // belongs to the new mobile.
        val user = backendResult("/api/user/base/getById", token = UserManager.getUserToken()).asJsonObject
        assertEquals("13655556666", user["mobile"].asString)
        assertEquals(user["user_id"].asString, UserManager.getUserId())
        // The tab is clicked again after login so that MyFragment renders the now logged-in user.
        main.findViewById<RadioButton>(R.id.home_rb4).performClick()
        // single() fails the test if no MyFragment, or more than one, is attached.
        val my = main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single()
        assertEquals(user["nickname"].asString, my.requireView().findViewById<TextView>(R.id.user).text.toString())
    }

    @Test
    fun weChatsAnswerReachesTheLogin_itsCodeGivesAnOpenidBoundToNobody_whichBindsAMobile_andBothScreensClose() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<CheckBox>(R.id.cb).isChecked = true
        login.findViewById<View>(R.id.wx_login).performClick()
        // the served WeChat SDK: WeChat is not installed on this host
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast())

        // WeChat answers the authorization through WXEntryActivity; LoginActivity exchanges the code at
        // WeChat's sign-in service (its stand-in) for an openid, which the backend finds bound to nobody
        assertTrue(weChatLoginAnswer("wx-code-1").isFinishing)
        // The code exchange runs asynchronously, so the test waits until LoginActivity has queued
        // its next screen.
        settleUntil { shadowOf(login).peekNextStartedActivity() != null }
        val bind = next<BindPhoneActivity>(login)
        // !! fails the test at once if BindPhoneActivity was started without an openid.
        val openid = bind.intent.getStringExtra("open_id")!!
        // The openid must be an "o" followed by 27 word characters or hyphens, 28 characters in
        // all.
        assertTrue(openid.matches(Regex("o[\\w-]{27}")))
        assertFalse(bind.intent.getStringExtra("access_token").isNullOrEmpty())

        typeMobileAndSmsCode(bind, "13677778888")
        bind.findViewById<TextView>(R.id.login_btn).performClick()
        // Binding must close BindPhoneActivity and the LoginActivity underneath it.
        settleUntil { bind.isFinishing && login.isFinishing }
        assertEquals("13677778888", UserManager.getUserPhone())
        // the openid now logs that user in
        val again = backendResult("/api/account/loginByApp", """{"type":"3","openid":"$openid"}""").asJsonObject
        // The user id behind the openid's token must equal the one the app stored after binding.
        assertEquals(UserManager.getUserId(),
            backendResult("/api/user/base/getById", token = again["token"].asString).asJsonObject["user_id"].asString)
    }
}
