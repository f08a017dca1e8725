package com.telrorex.hhcx

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.luck.picture.lib.utils.DoubleUtils
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.backend.Backend
import com.telrorex.hhcx.fragment.FriendFragment
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.UserManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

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

    /** A new app process: the double-tap guards (the app's, PictureSelector's) hold no tap of another test. */
    @Before
    fun freshTapGuards() {
        for (guard in listOf(QuickClickUtils::class.java, DoubleUtils::class.java)) {
            guard.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        }
    }

    /** A tap as a user makes it, a second after the last one (QuickClickUtils drops double taps). */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        view.performClick()
    }

    /** MainActivity once the first-start policy is accepted. */
    fun mainScreen(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (main.supportFragmentManager.findFragmentByTag("first") as DialogFragment).requireView()
            .findViewById<TextView>(R.id.positive_btn).performClick()
        return main
    }

    /** The friend-circle tab of [main], its first page loaded. */
    fun feed(main: MainActivity): FriendFragment {
        main.findViewById<RadioButton>(R.id.home_rb2).performClick()
        settleUntil { main.supportFragmentManager.fragments.any { it is FriendFragment && it.mAdapter?.data?.isNotEmpty() == true } }
        return main.supportFragmentManager.fragments.filterIsInstance<FriendFragment>().single()
    }

    /** The row at [position] of a list, scrolled into view. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** [child], finished, hands its result to [parent], which started it for one. */
    fun returnResult(child: Activity, parent: Activity) {
        check(child.isFinishing) { "${child.javaClass.simpleName} has not finished" }
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }
}
