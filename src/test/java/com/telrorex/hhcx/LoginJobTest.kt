package com.telrorex.hhcx

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.activity.login.BindPhoneActivity
import com.telrorex.hhcx.activity.login.LoginActivity
import com.telrorex.hhcx.activity.login.LoginPresenter
import com.telrorex.hhcx.fragment.MyFragment
import com.telrorex.hhcx.model.WXTokenModel
import com.telrorex.hhcx.utils.UserManager
import com.telrorex.hhcx.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
        MMKV.mmkvWithID("kv_config").encode("is_first", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.home_rb4).performClick()
        val login = next<LoginActivity>(main)

        typeMobileAndSmsCode(login, "13655556666")
        assertTrue(login.findViewById<TextView>(R.id.send_code).text.matches(Regex("(60|59)s 后重新获取")))
        login.findViewById<CheckBox>(R.id.cb).isChecked = true
        login.findViewById<TextView>(R.id.login_btn).performClick()
        settleUntil { login.isFinishing }

        val user = backendResult("/api/user/base/getById", token = UserManager.getUserToken()).asJsonObject
        assertEquals("13655556666", user["mobile"].asString)
        assertEquals(user["user_id"].asString, UserManager.getUserId())
        main.findViewById<RadioButton>(R.id.home_rb4).performClick()
        val my = main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single()
        assertEquals(user["nickname"].asString, my.requireView().findViewById<TextView>(R.id.user).text.toString())
    }

    class CodeListener {
        val codes = ArrayList<String>()

        @Subscribe
        fun onString(s: String) {
            codes.add(s)
        }
    }

    @Test
    fun weChatsAnswerReachesTheLogin_anUnboundAccountBindsAMobile_andBothScreensClose() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<CheckBox>(R.id.cb).isChecked = true
        login.findViewById<View>(R.id.wx_login).performClick()
        // the served WeChat SDK: WeChat is not installed on this host
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast())

        // WeChat answers the authorization through WXEntryActivity (the SDK's own sender, with WeChat's token, plays WeChat)
        val listener = CodeListener().also { EventBus.getDefault().register(it) }
        val resp = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-1"; state = "wechat_sdk_demo_test" }
        MMessageActV2.send(login, MMessageActV2.Args().apply {
            targetPkgName = login.packageName
            content = "weixin://sendresp?appid=YOUR_WX_APP_ID"
            bundle = Bundle().also { resp.toBundle(it) }
        })
        val answer = shadowOf(login).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get()
        EventBus.getDefault().unregister(listener)
        assertEquals(listOf("wx-code-1"), listener.codes)
        assertTrue(entry.isFinishing)

        // WeChat's own server (not rebuilt) exchanges the code for an openid; LoginActivity goes on with it
        login.wxModel = WXTokenModel(access_token = "wx-access-1", openid = "o-wx-new")
        LoginPresenter().apply { attachView(login) }.appLogin("o-wx-new")
        settleUntil { shadowOf(login).peekNextStartedActivity() != null }
        val bind = next<BindPhoneActivity>(login)
        assertEquals("o-wx-new", bind.intent.getStringExtra("open_id"))

        typeMobileAndSmsCode(bind, "13677778888")
        bind.findViewById<TextView>(R.id.login_btn).performClick()
        settleUntil { bind.isFinishing && login.isFinishing }
        assertEquals("13677778888", UserManager.getUserPhone())
        // the openid now logs that user in
        val again = backendResult("/api/account/loginByApp", """{"type":"3","openid":"o-wx-new"}""").asJsonObject
        assertEquals(UserManager.getUserId(),
            backendResult("/api/user/base/getById", token = again["token"].asString).asJsonObject["user_id"].asString)
        assertFalse(UserManager.getUserToken().isEmpty())
    }
}
