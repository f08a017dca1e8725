/*
 * Tests the settings and service entries of the My tab. On settings, it checks the agreement and
 * privacy pages and the message switch, which shows while is_auditing in the kv_config MMKV store
 * is true. On service, it checks the customer chat, which must belong to the logged-in user, and
 * the hotline dial.
 */
package com.telrorex.hhcx

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import com.telrorex.hhcx.activity.common.CommonWebViewActivity
import com.telrorex.hhcx.activity.user.SettingActivity
import com.telrorex.hhcx.wangyi.activity.ServiceActivity
import com.qiyukf.unicorn.api.Unicorn
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsJobTest : AppHarness() {

    /**
     * The same MMKV store the settings screen reads, so writing is_auditing here changes what a
     * newly built screen shows.
     */
    private val kv = MMKV.mmkvWithID("kv_config")

    @Test
    fun settingsOpenTheAgreementAndPrivacyPages_andKeepTheMessageSwitch() {
        logIn("10001")
        val (main, my) = openMy()
        my.requireView().findViewById<View>(R.id.my_setting).performClick()
        val settings = next<SettingActivity>(main)

        settings.findViewById<View>(R.id.user).performClick()
        val agreement = next<CommonWebViewActivity>(settings)
        assertEquals("用户协议", agreement.findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals("https://www.company.example/userpolicy.html",
            shadowOf(agreement.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        settings.findViewById<View>(R.id.privacy).performClick()
        assertEquals("隐私政策", next<CommonWebViewActivity>(settings).findViewById<TextView>(R.id.title_tv).text.toString())

        // while the app counts as in review (is_auditing, true until the backend says otherwise) the switch shows, on at first
        assertEquals(View.VISIBLE, settings.findViewById<Group>(R.id.switcher_group).visibility)
        val switcher = settings.findViewById<SwitchCompat>(R.id.switcher)
        assertTrue(switcher.isChecked)
        // Clicking turns the switch off; a newly built settings screen reads it as off, so the
        // choice is stored.
        switcher.performClick()
        assertFalse(Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .findViewById<SwitchCompat>(R.id.switcher).isChecked)
        // With is_auditing off, the next settings screen built hides the switch group.
        kv.encode("is_auditing", false)
        assertEquals(View.GONE, Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .findViewById<Group>(R.id.switcher_group).visibility)
    }

    /**
     * Lists every descendant depth first, each view before its children, leaving out the group
     * itself.
     */
    private fun ViewGroup.views(): List<View> =
        (0 until childCount).map { getChildAt(it) }.flatMap { listOf(it) + ((it as? ViewGroup)?.views() ?: emptyList()) }

    @Test
    fun theServiceChatIsForTheLoggedInUser_aSentMessageShows_andTheHotlineDials() {
        val token = logIn("10001")
        // is_auditing is turned off before the My tab opens.
        kv.encode("is_auditing", false)
        val (main, my) = openMy()
        my.requireView().findViewById<View>(R.id.my_service).performClick()
        val service = next<ServiceActivity>(main)
        // The chat service's current user is the logged-in user, with the login token as its auth
        // token.
        assertEquals("10001", Unicorn.currentUser?.userId)
        assertEquals(token, Unicorn.currentUser?.authToken)

        val chat = service.findViewById<ViewGroup>(R.id.ll_fragment_container)
        // single fails the test if the chat holds any number of text fields or send buttons other
        // than one.
        chat.views().filterIsInstance<EditText>().single().setText("请问包机怎么预订")
        chat.views().filterIsInstance<Button>().single { it.text == "发送" }.performClick()
        // The sent text must appear in one of the chat's text views.
        settleUntil { chat.views().filterIsInstance<TextView>().any { it.text == "请问包机怎么预订" } }

        my.requireView().findViewById<View>(R.id.my_contact).performClick()
        val dial = shadowOf(main).nextStartedActivity
        // The hotline opens the dialer with a tel: Uri rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:4000-000-000"), dial.data)
    }
}
