/*
 * Robolectric tests of the app start path. The splash stores the init data and hands off to
 * MainActivity, which asks the first-run policy, fills its tabs and today's flights, and shows a
 * version prompt. Expected values are read from the backend through backendResult and compared
 * with what the screens show. The is_first and card_id entries of the kv_config MMKV store carry
 * state between activity launches within one test. The policy dialog is looked up by the fragment
 * tag first.
 */
package com.telrorex.hhcx

import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.activity.StartActivity
import com.telrorex.hhcx.adapter.flight.FlightListAdapter
import com.telrorex.hhcx.widget.CommonDialog
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartJobTest : AppHarness() {

    @Test
    fun startOpensTheHomeFilledFromTheBackend_andAsksThePolicyOnce() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Waits until the splash has written a card_id different from the default, then checks
        // that it equals the default_card_id from the backend's init data.
        settleUntil { MMKV.mmkvWithID("kv_config").decodeString("card_id", "") != "" }
        assertEquals(backendResult("/api/public/init", """{"platform":"android","currentVersion":"2.2.0"}""")
            .asJsonObject["default_card_id"].asString, MMKV.mmkvWithID("kv_config").decodeString("card_id"))
        // the splash opens MainActivity after 1.5 s
        settleUntil { shadowOf(start).peekNextStartedActivity() != null }
        // nextStartedActivity consumes the recorded intent. It is then used to build MainActivity,
        // which reproduces the real hand-off including any extras.
        val toMain = shadowOf(start).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        // The cast fails if no fragment is tagged first, so this also asserts that the policy is
        // asked on the first start. Accepting it here is what the final step checks.
        val policy = main.supportFragmentManager.findFragmentByTag("first") as DialogFragment
        policy.requireView().findViewById<TextView>(R.id.positive_btn).performClick()

        // the departure cities become tabs after "今日推荐"
        val cities = backendResult("/api/flight/departureCity").asJsonArray.map { it.asString }
        // The tab layout may not exist yet, hence the nullable lookup. One extra tab precedes the
        // cities, so three departure cities give four tabs.
        settleUntil { main.findViewById<TabLayout?>(R.id.tab_layout)?.tabCount == cities.size + 1 }
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        // Each title is read from the tv_txt view of the tab's custom view.
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_txt).text.toString() }
        assertEquals(listOf("今日推荐") + cities.map { it + "出发" }, titles)

        // today's flights (two while the member cover shows) are the backend's
        val flights = backendResult("/api/flight/list", """{"page":1,"size":2,"today_special":"1"}""")
            .asJsonObject["records"].asJsonArray.map { it.asJsonObject["flight_id"].asString }
        val adapter = main.findViewById<RecyclerView>(R.id.flight_rv).adapter as FlightListAdapter
        settleUntil { adapter.data.isNotEmpty() }
        // The adapter must hold the backend's flight ids in the same order, not merely the same
        // set.
        assertEquals(flights, adapter.data.map { it.flight_id })

        // the version check answers from the backend's version data
        val version = backendResult("/api/public/checkVersion", """{"platform":"android","currentVersion":"2.2.0"}""")
            .asJsonObject["version"].asString
        // The version prompt is a CommonDialog whose title embeds the version string from the
        // backend.
        settleUntil { ShadowDialog.getLatestDialog() is CommonDialog }
        assertEquals("发现新版本(v$version)",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString())

        // the next start does not ask again
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(again.supportFragmentManager.findFragmentByTag("first"))
    }

    @Test
    fun leavingTheSplashBeforeItsTimeOpensNothingLater() {
        val splash = Robolectric.buildActivity(StartActivity::class.java).setup()
        // Backing out and then destroying the splash before its delay ends must cancel the pending
        // hand-off. After sleeping past the delay and draining the main looper, no started
        // activity may be recorded.
        splash.get().onBackPressed()
        splash.pause().stop().destroy()
        Thread.sleep(2000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(splash.get()).peekNextStartedActivity())
    }

    @Test
    fun decliningThePolicyClosesTheAppAndAsksAgainNextTime() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val policy = main.supportFragmentManager.findFragmentByTag("first") as DialogFragment
        // Declining finishes MainActivity without storing acceptance, so a second launch finds the
        // first-tagged dialog again.
        policy.requireView().findViewById<TextView>(R.id.negative_btn).performClick()
        assertTrue(main.isFinishing)
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(again.supportFragmentManager.findFragmentByTag("first"))
    }

    @Test
    fun afterARotationThePolicyIsAskedByOneDialogThatAnswers() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // recreate simulates a configuration change, and single then requires that the restored
        // dialog was not shown a second time.
        screen.recreate()
        settleUntil { true }
        val policy = screen.get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        policy.requireView().findViewById<TextView>(R.id.positive_btn).performClick()
        // decodeBool defaults to true here, so the test passes only if the restored dialog's
        // positive button explicitly stored false.
        assertEquals(false, MMKV.mmkvWithID("kv_config").decodeBool("is_first", true))
    }
}
