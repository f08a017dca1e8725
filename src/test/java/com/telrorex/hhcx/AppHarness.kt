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
import java.net.HttpURLConnection
import javax.net.ssl.HttpsURLConnection

/** Tests run the app against a fresh backend replacement on the port that res/values names. */
abstract class AppHarness {
    /**
     * A new instance each test, and again after restartBackend.
     */
    lateinit var backend: Backend

    @Before
    fun startBackend() {
        backend = Backend().start(Backend.DEFAULT_PORT)
        // Drops the Retrofit cached by an earlier test, so the next request builds a client
        // against this backend.
        MyRetrofit.retrofit = null
    }

    @After
    fun stopBackend() = backend.stop()

    /** A fresh backend on the same port, from [dataDir]: the tokens, uploads and upload credentials of the old one are gone. */
    fun restartBackend(dataDir: java.nio.file.Path = Backend.DEFAULT_DATA_DIR) {
        // Stopped first, because the new backend takes the same port.
        backend.stop()
        backend = Backend(dataDir).start(Backend.DEFAULT_PORT)
    }

    /** The screens of an earlier test stay registered on the app-wide EventBus; each test starts with a bus of its own. */
    @Before
    fun freshEventBus() = org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").run {
        // With defaultInstance cleared, EventBus.getDefault builds a new bus on its next call.
        isAccessible = true
        set(null, null)
    }

    /** Runs the main looper until [done] holds (answers arrive on OkHttp's threads). */
    fun settleUntil(ms: Long = 10_000, done: () -> Boolean) {
        // Wall-clock time, not looper time, because answers come from real OkHttp threads.
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Checked after done, so a condition that already holds never times out.
            check(System.currentTimeMillis() < end) { "timed out" }
            // The sleep gives OkHttp's threads time to post their answers.
            Thread.sleep(20)
        }
    }

    /** The backend's own answer (its result), asked directly. */
    fun backendResult(path: String, json: String = "", token: String = ""): JsonElement {
        val request = Request.Builder().url("http://localhost:${backend.port()}$path").header("token", token)
            .post(json.toRequestBody()).build()
        // A synchronous call that reads the whole body; use closes the response.
        val body = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        return JsonParser.parseString(body).asJsonObject["result"]
    }

    /** The HTTP status that [url] answers with. */
    fun httpStatus(url: String) = (java.net.URL(url).openConnection() as HttpURLConnection).responseCode

    /** Waits until the image host serves [bytes] under [key] (an upload in flight answers 404 until it lands). */
    fun awaitImage(key: String, bytes: ByteArray) = settleUntil {
        // A 404 makes readBytes throw, which counts as "not yet".
        runCatching { java.net.URL("http://localhost:${backend.port()}/img/$key").readBytes().contentEquals(bytes) }.getOrDefault(false)
    }

    /** A seed user logged in as the login screen leaves it (token and user stored); LoginJobTest runs the screen itself. */
    fun logIn(userId: String): String {
        // Issued directly by the backend, with no login screen involved.
        val token = backend.issueToken(userId)
        UserManager.saveToken(token)
        val u = backendResult("/api/user/base/getById", token = token).asJsonObject
        // The same fields the login screen stores.
        UserManager.saveUser(userId, u["nickname"].asString, u["head_img"].asString, u["mobile"].asString, u["country_code"].asString)
        return token
    }

    /** The text of the TextView [id] in [v] (a row, a dialog) or on [a]. */
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** A detail screen as a list's row opens it (the row's id, an order or a post, under m_data). */
    fun <T : Activity> open(cls: Class<T>, id: String): T = Robolectric.buildActivity(cls,
        android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).putExtra("m_data", id)).setup().get()

    /** The order as /api/order/get answers it to the user of [token]. */
    fun order(id: String, token: String) = backendResult("/api/order/get", """{"order_id":"$id"}""", token).asJsonObject

    /** The screen that [from] started last, created and resumed with that intent. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        // nextStartedActivity consumes the intent, so a second call returns the screen started
        // after it.
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started from ${from.javaClass.simpleName}")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The double-tap guard's last tap from an earlier test (its clock ran further) would swallow this test's first. */
    @Before
    fun forgetLastTap() = QuickClickUtils::class.java.getDeclaredField("lastClickTime").run {
        isAccessible = true
        // A zero time puts the last tap far enough back that the next one passes.
        setLong(null, 0L)
    }

    /** Lets [ms] pass on the main looper's clock (a user's pause; the double-tap guards count it). */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Hands the result that [child] finished with to [parent], the screen that started it for a result. */
    fun back(child: Activity, parent: Activity) =
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

    /** MainActivity on the home tab, after the first-run policy was accepted. */
    fun openHome(): com.telrorex.hhcx.activity.MainActivity {
        val main = Robolectric.buildActivity(com.telrorex.hhcx.activity.MainActivity::class.java).setup().get()
        (main.supportFragmentManager.findFragmentByTag("first") as androidx.fragment.app.DialogFragment?)
            ?.requireView()?.findViewById<android.widget.TextView>(R.id.positive_btn)?.performClick()
        // top_banner appears once the home page has loaded.
        settleUntil { main.findViewById<android.view.View?>(R.id.top_banner) != null }
        return main
    }

    /** [tap] starts a screen for a result from [from]; [choose] picks on it; its result goes back to [from]. */
    fun <T : Activity> pickFor(from: Activity, tap: () -> Unit, choose: (T) -> Unit) {
        tap()
        // peek leaves the intent for next() to consume. Its request is kept to route the result
        // back.
        val request = shadowOf(from).peekNextStartedActivityForResult() ?: error("nothing started for a result")
        val screen = next<T>(from)
        choose(screen)
        // A result is meaningful only once the screen has finished.
        check(screen.isFinishing) { "${screen.javaClass.simpleName} did not finish" }
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    init {
        // Android's default hostname verifier (the JVM's own refuses every host), which the OSS SDK asks
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier)
    }

    /** MainActivity past the first-run policy, turned to the My tab (someone logged in): the activity and its MyFragment. */
    fun openMy(): Pair<MainActivity, MyFragment> {
        // Skips the first-run dialog.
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
        // send_code turns disabled once the countdown starts, which shows the code was sent.
        settleUntil { !screen.findViewById<TextView>(R.id.send_code).isEnabled }
        // The code the backend sent to this mobile under country code 86.
        screen.findViewById<EditText>(R.id.code_et).setText(backend.smsCode("86", mobile))
    }

    /** A tap after a user's pause, so that the double-tap guard lets it through. */
    fun tap(view: View) {
        // 1100 ms pass on the looper's clock, which the guard counts.
        idle(1100)
        view.performClick()
    }

    /** Row [position] of a list, scrolled into view and laid out (on a phone-sized screen when the list has no size yet). */
    fun row(list: RecyclerView, position: Int): View {
        settleUntil {
            // When the row is missing, the block lays the list out and scrolls, then yields false
            // so the wait goes on.
            list.findViewHolderForAdapterPosition(position) != null || false.also {
                if (list.height == 0) {
                    // A 1080x2400 px size, applied only while the list has never been measured.
                    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
                    list.layout(0, 0, 1080, 2400)
                }
                list.scrollToPosition(position)
                idle(20)
            }
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Picks reason [index] in the reason sheet ("reasonDialog") that [screen] shows, and confirms it. */
    fun pickReason(screen: androidx.fragment.app.FragmentActivity, index: Int) {
        settleUntil { screen.supportFragmentManager.findFragmentByTag("reasonDialog")?.view != null }
        val sheet = screen.supportFragmentManager.findFragmentByTag("reasonDialog")!!.requireView()
        row(sheet.findViewById(R.id.reason_rv), index).performClick()
        // tap is used so the guard doesn't swallow the confirm after the row click.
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
        // Waits for the first page of data, not just the fragment.
        settleUntil { main.supportFragmentManager.fragments.any { it is FriendFragment && it.mAdapter?.data?.isNotEmpty() == true } }
        return main.supportFragmentManager.fragments.filterIsInstance<FriendFragment>().single()
    }

    /**
     * A card of [cardDefineId] (style 20011 when it has styles) for the user of [token]: ordered
     * through /api/order/add, paid by the payment service's confirmation (Backend.confirmPayment)
     * and, when [activate], activated with a passenger through /api/card/active. Its VipCardInfo.
     */
    fun paidCard(token: String, cardDefineId: String = "2002", activate: Boolean = true): com.google.gson.JsonObject {
        // Always style 20011 and paid through wx.precreate, for one unit.
        val order = backendResult("/api/order/add", """{"type":"1","card_define_id":"$cardDefineId","style_id":"20011",
            "amount":"1","pay_type":"wx.precreate"}""", token).asJsonObject["order_id"].asString
        // Stands in for the payment service's confirmation, so no WeChat answer is needed.
        backend.confirmPayment(order)
        if (activate) backendResult("/api/card/active", """{"order_id":"$order","type":"1","realname":"林云",
            "id_number":"11010519491231002X","valid_date":"2035-01-01","mobile":"13800138000","mobile_country_code":"86"}""", token)
        // Found by order id, because the user may hold several cards.
        return backendResult("/api/card/getByUserId", token = token).asJsonArray.map { it.asJsonObject }
            .first { it["order_id"].asString == order }
    }

    /** On My cards: taps 激活 on the first card, and binds a new passenger on the form that opens (the user has none yet). The form. */
    fun activateWithNewPassenger(cards: Activity): com.telrorex.hhcx.activity.passenger.AddPassengerActivity {
        val list = cards.findViewById<RecyclerView>(R.id.card_rv)
        // Waits for the cards to load before touching row 0.
        settleUntil { (list.adapter as? com.telrorex.hhcx.adapter.card.MyCardAdapter)?.data?.isNotEmpty() == true }
        row(list, 0).findViewById<View>(R.id.btn).performClick()
        // Waits until the tap has started the form.
        settleUntil { shadowOf(cards).peekNextStartedActivity() != null }
        val bind = next<com.telrorex.hhcx.activity.passenger.AddPassengerActivity>(cards)
        bind.findViewById<EditText>(R.id.name).setText("王航")
        bind.findViewById<EditText>(R.id.type0_2).setText("440304199001011233")
        // The date is set on the TextView directly; its picker is not used.
        bind.findViewById<TextView>(R.id.type0_3).text = "2035-06-30"
        bind.findViewById<EditText>(R.id.phone_et).setText("13722223333")
        // tap is used so the guard lets the submit through.
        tap(bind.findViewById(R.id.complete))
        return bind
    }

    /** WeChat opening WXPayEntryActivity with its answer to a payment (errCode 0: paid), sent through its SDK's channel. */
    fun weChatPayAnswer(errCode: Int) = weChatAnswer(com.telrorex.hhcx.wxapi.WXPayEntryActivity::class.java,
        com.tencent.mm.opensdk.modelpay.PayResp().also { it.errCode = errCode })

    /** WeChat opening WXEntryActivity with the user's authorization of LoginActivity's sign-in request, its [code]. */
    fun weChatLoginAnswer(code: String) = weChatAnswer(com.telrorex.hhcx.wxapi.WXEntryActivity::class.java,
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp().also { it.errCode = 0; it.code = code; it.state = "wechat_sdk_demo_test" })

    /** WeChat opening [entry] with its answer [resp], sent through its SDK's channel as WeChat sends it. */
    private fun <T : Activity> weChatAnswer(entry: Class<T>, resp: com.tencent.mm.opensdk.modelbase.BaseResp): T {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val answer = android.os.Bundle().apply {
            resp.toBundle(this)
            // The channel's token entry that an answer from WeChat carries.
            putString("wx_token_key", "com.tencent.mm.openapi.token")
        }
        // The SDK starts entry through the app. Robolectric records that start rather than running
        // it.
        com.tencent.mm.opensdk.channel.MMessageActV2.send(app, com.tencent.mm.opensdk.channel.MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = entry.name
            content = "weixin://sendresp"
            bundle = answer
        })
        // Built from the intent the SDK started, as WeChat would open the screen.
        return Robolectric.buildActivity(entry, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** CardDetailActivity as a banner or a cover opens it, with the agreement box checked and "buy" tapped. */
    fun buyCard(cardDefineId: String): com.telrorex.hhcx.activity.card.CardDetailActivity {
        val detail = Robolectric.buildActivity(com.telrorex.hhcx.activity.card.CardDetailActivity::class.java,
            android.content.Intent().putExtra("m_data", cardDefineId)).setup().get()
        val buy = detail.findViewById<android.widget.TextView>(R.id.buy)
        // The button reads 立即购买 once the card has loaded.
        settleUntil { buy.text == "立即购买" }
        detail.findViewById<android.widget.CheckBox>(R.id.cb).isChecked = true
        buy.performClick()
        return detail
    }

    /** The style dialog that "buy" opened on [screen] (CardStyleDialogFragment, GoodStyleDialogFragment). */
    fun styleDialog(screen: androidx.fragment.app.FragmentActivity): androidx.fragment.app.DialogFragment {
        // Waits until the dialog's view exists.
        settleUntil { screen.supportFragmentManager.findFragmentByTag("style")?.view != null }
        return screen.supportFragmentManager.findFragmentByTag("style") as androidx.fragment.app.DialogFragment
    }

    /** Taps the [value]th tag of the [axis]th style row of a style dialog. */
    fun pickStyle(dialog: androidx.fragment.app.DialogFragment, axis: Int, value: Int) {
        // Two nested lists: the style row (axis), then a tag inside it (value).
        val tags = row(dialog.requireView().findViewById(R.id.style_rv), axis)
            .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycle_view)
        row(tags, value).performClick()
    }
}
