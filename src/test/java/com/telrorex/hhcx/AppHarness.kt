package com.telrorex.hhcx

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.luck.picture.lib.utils.DoubleUtils
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.backend.Backend
import com.telrorex.hhcx.fragment.FriendFragment
import com.telrorex.hhcx.fragment.MyFragment
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.UserManager
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.tls.OkHostnameVerifier
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

/** Tests run the app against a fresh backend replacement on the port that res/values names. */
abstract class AppHarness {
    lateinit var backend: Backend

    @Before
    fun startBackend() {
        backend = Backend().start(Backend.DEFAULT_PORT)
        MyRetrofit.retrofit = null
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper until [done] holds (answers arrive on OkHttp's threads). */
    fun settleUntil(ms: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The backend's own answer (its result), asked directly. */
    fun backendResult(path: String, json: String = "", token: String = ""): JsonElement {
        val request = Request.Builder().url("http://localhost:${backend.port()}$path").header("token", token)
            .post(json.toRequestBody()).build()
        val body = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        return JsonParser.parseString(body).asJsonObject["result"]
    }

    /** A seed user logged in as the login screen leaves it (token and user stored); LoginJobTest runs the screen itself. */
    fun logIn(userId: String): String {
        val token = backend.issueToken(userId)
        UserManager.saveToken(token)
        val u = backendResult("/api/user/base/getById", token = token).asJsonObject
        UserManager.saveUser(userId, u["nickname"].asString, u["head_img"].asString, u["mobile"].asString, u["country_code"].asString)
        return token
    }

    /** The screen that [from] started last, created and resumed with that intent. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started from ${from.javaClass.simpleName}")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The double-tap guard's last tap from an earlier test (its clock ran further) would swallow this test's first. */
    @Before
    fun forgetLastTap() = QuickClickUtils::class.java.getDeclaredField("lastClickTime").run {
        isAccessible = true
        setLong(null, 0L)
    }

    /** Lets [ms] pass on the main looper's clock (a user's pause; the double-tap guards count it). */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Hands the result that [child] finished with to [parent], the screen that started it for a result. */
    fun back(child: Activity, parent: Activity) =
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

    /** Taps row [position] of a list laid out on a phone-sized screen. */
    fun tapRow(list: RecyclerView, position: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2400)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** MainActivity on the home tab, after the first-run policy was accepted. */
    fun openHome(): com.telrorex.hhcx.activity.MainActivity {
        val main = Robolectric.buildActivity(com.telrorex.hhcx.activity.MainActivity::class.java).setup().get()
        (main.supportFragmentManager.findFragmentByTag("first") as androidx.fragment.app.DialogFragment?)
            ?.requireView()?.findViewById<android.widget.TextView>(R.id.positive_btn)?.performClick()
        settleUntil { main.findViewById<android.view.View?>(R.id.top_banner) != null }
        return main
    }

    /** Taps row [position] of a list once it is laid out. */
    fun tapItem(list: androidx.recyclerview.widget.RecyclerView, position: Int) {
        settleUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** [tap] starts a screen for a result from [from]; [choose] picks on it; its result goes back to [from]. */
    fun <T : Activity> pickFor(from: Activity, tap: () -> Unit, choose: (T) -> Unit) {
        tap()
        val request = shadowOf(from).peekNextStartedActivityForResult() ?: error("nothing started for a result")
        val screen = next<T>(from)
        choose(screen)
        check(screen.isFinishing) { "${screen.javaClass.simpleName} did not finish" }
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    init {
        // Android's default hostname verifier (the JVM's own refuses every host), which the OSS SDK asks
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier)
    }

    /** MainActivity past the first-run policy, turned to the My tab (someone logged in): the activity and its MyFragment. */
    fun openMy(): Pair<MainActivity, MyFragment> {
        MMKV.mmkvWithID("kv_config").encode("is_first", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.home_rb4).performClick()
        settleUntil { main.supportFragmentManager.fragments.any { it is MyFragment && it.view != null } }
        return main to main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single()
    }

    /** On LoginActivity or BindPhoneActivity: types the mobile, sends the code (the countdown starts) and types the code the SMS brought. */
    fun typeMobileAndSmsCode(screen: Activity, mobile: String) {
        screen.findViewById<EditText>(R.id.phone_et).setText(mobile)
        screen.findViewById<TextView>(R.id.send_code).performClick()
        settleUntil { !screen.findViewById<TextView>(R.id.send_code).isEnabled }
        screen.findViewById<EditText>(R.id.code_et).setText(backend.smsCode("86", mobile))
    }

    /** A tap after a user's pause, so that the double-tap guard lets it through. */
    fun tap(view: View) {
        idle(1100)
        view.performClick()
    }

    /** Row [position] of a list laid out on a phone-sized screen, scrolled into view. */
    fun row(list: RecyclerView, position: Int): View {
        for (pass in 1..2) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 2400)
            list.findViewHolderForAdapterPosition(position)?.let { return it.itemView }
            list.scrollToPosition(position)
        }
        error("row $position of ${list.adapter?.itemCount} not laid out")
    }

    /** Picks reason [index] in the reason sheet ("reasonDialog") that [screen] shows, and confirms it. */
    fun pickReason(screen: androidx.fragment.app.FragmentActivity, index: Int) {
        settleUntil { screen.supportFragmentManager.findFragmentByTag("reasonDialog")?.view != null }
        val sheet = screen.supportFragmentManager.findFragmentByTag("reasonDialog")!!.requireView()
        tapRow(sheet.findViewById(R.id.reason_rv), index)
        tap(sheet.findViewById(R.id.confirm))
    }

    /** PictureSelector's own double-tap guard, as forgetLastTap. */
    @Before
    fun forgetLastPick() = DoubleUtils::class.java.getDeclaredField("lastClickTime").run {
        isAccessible = true
        setLong(null, 0L)
    }

    /** The friend-circle tab of [main], its first page loaded. */
    fun feed(main: MainActivity): FriendFragment {
        main.findViewById<RadioButton>(R.id.home_rb2).performClick()
        settleUntil { main.supportFragmentManager.fragments.any { it is FriendFragment && it.mAdapter?.data?.isNotEmpty() == true } }
        return main.supportFragmentManager.fragments.filterIsInstance<FriendFragment>().single()
    }
}
