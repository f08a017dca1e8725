package com.telrorex.hhcx

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.backend.Backend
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

    /** QuickClickUtils keeps the time of the last tap it let through; each test's clock starts again. */
    @Before
    fun forgetLastTap() {
        QuickClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /** On LoginActivity or BindPhoneActivity: types the mobile, sends the code (the countdown starts) and types the code the SMS brought. */
    fun typeMobileAndSmsCode(screen: Activity, mobile: String) {
        screen.findViewById<EditText>(R.id.phone_et).setText(mobile)
        screen.findViewById<TextView>(R.id.send_code).performClick()
        settleUntil { !screen.findViewById<TextView>(R.id.send_code).isEnabled }
        screen.findViewById<EditText>(R.id.code_et).setText(backend.smsCode("86", mobile))
    }
}
