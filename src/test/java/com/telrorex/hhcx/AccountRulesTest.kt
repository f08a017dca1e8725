/*
 * Robolectric tests that drive the login, phone-binding, main-tab and profile screens against the
 * backend AppHarness starts. Answers arrive on OkHttp threads, so each step waits with
 * settleUntil. The tests then check toasts, finishing state and UserManager's stored login.
 */
package com.telrorex.hhcx

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.activity.login.BindPhoneActivity
import com.telrorex.hhcx.activity.login.LoginActivity
import com.telrorex.hhcx.activity.user.UserInfoActivity
import com.telrorex.hhcx.utils.UserManager
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountRulesTest : AppHarness() {

    @Test
    fun phoneLoginKeepsItsOwnChecks_andTheBackendRefusesAWrongCode() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Tapping "send code" with no mobile entered must stop at the first local check.
        login.findViewById<TextView>(R.id.send_code).performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        typeMobileAndSmsCode(login, "13655556666")
        val code = login.findViewById<EditText>(R.id.code_et).text.toString()
        fun tapLogin(): String? {
            // Advancing the looper clock by a second lets QuickClickUtils' guard accept the next
            // tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the double-tap guard
            // The count is taken before the tap, so the wait ends on this tap's toast rather than
            // an earlier one.
            val shown = ShadowToast.shownToastCount()
            login.findViewById<TextView>(R.id.login_btn).performClick()
            settleUntil { ShadowToast.shownToastCount() > shown }
            return ShadowToast.getTextOfLatestToast()
        }

        // A five-digit code must fail the length check before anything is sent.
        login.findViewById<EditText>(R.id.code_et).setText(code.dropLast(1))
        assertEquals("请输入6位验证码", tapLogin())
        // Only the last digit is changed, by adding one modulo 10: "482915" becomes "482916", and
        // a final 9 wraps to 0. The code keeps six digits and passes the length check.
        val wrong = code.dropLast(1) + ((code.last() - '0' + 1) % 10)
        login.findViewById<EditText>(R.id.code_et).setText(wrong)
        // The agreement check comes after the length check, so a well-formed code stops here until
        // the box is ticked.
        assertEquals("请阅读并同意用户协议和隐私政策", tapLogin())
        login.findViewById<CheckBox>(R.id.cb).isChecked = true
        // Only now does the request reach the backend, which refuses the code; the screen stays
        // open and no login is stored.
        assertEquals("验证码错误", tapLogin())
        assertFalse(login.isFinishing)
        assertFalse(UserManager.isLogin())
    }

    @Test
    fun aWeChatAccountBoundToAUserLogsStraightIn_andAMobileWithAnotherWeChatIsNotBound() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // WeChat's sign-in service gives this code the openid that seed user 10002 is bound to
        weChatLoginAnswer("wx-code-10002")
        // The bound account logs in directly: the screen finishes and starts no other screen, such
        // as phone binding.
        settleUntil { login.isFinishing }
        assertEquals(null, shadowOf(login).peekNextStartedActivity())
        assertEquals("10002", UserManager.getUserId())

        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity::class.java)
                .putExtra("open_id", "o-wx-other").putExtra("access_token", "wx-access-3")).setup().get()
        typeMobileAndSmsCode(bind, "13911112222")
        bind.findViewById<View>(R.id.login_btn).performClick()
        // The backend refuses to bind a mobile that already belongs to a user with a different
        // openid, and the binding screen stays open.
        settleUntil { ShadowToast.getTextOfLatestToast() == "该手机号已绑定其他微信" }
        assertFalse(bind.isFinishing)
    }

    @Test
    fun inAuditingModeATabRequestOpensNeitherTheHiddenLivePageNorMyWithoutALogin() {
        // Skipping the first-run dialog and setting the auditing flag before the activity is built
        // means MainActivity reads both at startup.
        MMKV.mmkvWithID("kv_config").encode("is_first", false)
        MMKV.mmkvWithID("kv_config").encode("is_auditing", true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Requests for tabs 2 and 3, sent as the m_data extra, must leave the pager on page 0 with
        // the third tab unchecked.
        for (index in listOf(2, 3)) {
            controller.newIntent(Intent().putExtra("m_data", index))
            assertEquals(0, main.findViewById<ViewPager2>(R.id.view_page).currentItem)
            assertFalse(main.findViewById<RadioButton>(R.id.home_rb3).isChecked)
        }
        // With no one logged in, a tab request sends the user to LoginActivity instead.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aLoginTheBackendNoLongerKnowsIsAnswered401_andTheProfileIsNotSaved() {
        // A fresh backend never issued this token, so it answers 401 to every call made with it.
        UserManager.saveToken("token-of-a-past-session")
        UserManager.saveUser("10001", "云端旅人", "avatar/10001.png", "13800138000", "86")
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        // The profile screen's upload-credential request fails on opening, which gives the first
        // toast.
        settleUntil { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" } // the upload credentials
        profile.findViewById<EditText>(R.id.name_et).setText("新名字")
        profile.findViewById<View>(R.id.save).performClick()
        // The second toast comes from the save request being refused too.
        settleUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        assertFalse(profile.isFinishing)
        // A token the backend does issue shows the stored nickname unchanged, proving the refused
        // save wrote nothing.
        val token = backend.issueToken("10001")
        assertEquals("云端旅人", backendResult("/api/user/base/getById", token = token).asJsonObject["nickname"].asString)
    }
}
