package com.telrorex.hhcx

import android.app.Activity
import android.os.Looper
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.telrorex.hhcx.backend.Backend
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.utils.UserManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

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

    /**
     * A card of [cardDefineId] (style 20011 when it has styles) for the user of [token]: ordered
     * through /api/order/add, paid by the payment service's confirmation (Backend.confirmPayment)
     * and, when [activate], activated with a passenger through /api/card/active. Its VipCardInfo.
     */
    fun paidCard(token: String, cardDefineId: String = "2002", activate: Boolean = true): com.google.gson.JsonObject {
        val order = backendResult("/api/order/add", """{"type":"1","card_define_id":"$cardDefineId","style_id":"20011",
            "amount":"1","pay_type":"wx.precreate"}""", token).asJsonObject["order_id"].asString
        backend.confirmPayment(order)
        if (activate) backendResult("/api/card/active", """{"order_id":"$order","type":"1","realname":"林云",
            "id_number":"11010519491231002X","valid_date":"2035-01-01","mobile":"13800138000","mobile_country_code":"86"}""", token)
        return backendResult("/api/card/getByUserId", token = token).asJsonArray.map { it.asJsonObject }
            .first { it["order_id"].asString == order }
    }

    /** WeChat opening WXPayEntryActivity with its answer to a payment (errCode 0: paid), sent through its SDK's channel. */
    fun weChatPayAnswer(errCode: Int): com.telrorex.hhcx.wxapi.WXPayEntryActivity {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val answer = android.os.Bundle().apply {
            com.tencent.mm.opensdk.modelpay.PayResp().also { it.errCode = errCode }.toBundle(this)
            putString("wx_token_key", "com.tencent.mm.openapi.token")
        }
        com.tencent.mm.opensdk.channel.MMessageActV2.send(app, com.tencent.mm.opensdk.channel.MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = com.telrorex.hhcx.wxapi.WXPayEntryActivity::class.java.name
            content = "weixin://sendresp"
            bundle = answer
        })
        return Robolectric.buildActivity(com.telrorex.hhcx.wxapi.WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** A tap on a view whose handler drops taps within a second of the last one (QuickClickUtils). */
    fun tapOnce(view: android.view.View) {
        val second = java.time.Duration.ofSeconds(1)
        while (com.telrorex.hhcx.utils.QuickClickUtils.isFastClick()) org.robolectric.shadows.ShadowSystemClock.advanceBy(second)
        org.robolectric.shadows.ShadowSystemClock.advanceBy(second)
        view.performClick()
    }

    /** The row at [position] of a list on screen, once the list has laid it out. */
    fun row(list: androidx.recyclerview.widget.RecyclerView, position: Int): android.view.View {
        settleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            list.findViewHolderForAdapterPosition(position) != null
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** CardDetailActivity as a banner or a cover opens it, with the agreement box checked and "buy" tapped. */
    fun buyCard(cardDefineId: String): com.telrorex.hhcx.activity.card.CardDetailActivity {
        val detail = Robolectric.buildActivity(com.telrorex.hhcx.activity.card.CardDetailActivity::class.java,
            android.content.Intent().putExtra("m_data", cardDefineId)).setup().get()
        val buy = detail.findViewById<android.widget.TextView>(R.id.buy)
        settleUntil { buy.text == "立即购买" }
        detail.findViewById<android.widget.CheckBox>(R.id.cb).isChecked = true
        buy.performClick()
        return detail
    }

    /** The style dialog that "buy" opened on [screen] (CardStyleDialogFragment, GoodStyleDialogFragment). */
    fun styleDialog(screen: androidx.fragment.app.FragmentActivity): androidx.fragment.app.DialogFragment {
        settleUntil { screen.supportFragmentManager.findFragmentByTag("style")?.view != null }
        return screen.supportFragmentManager.findFragmentByTag("style") as androidx.fragment.app.DialogFragment
    }

    /** Taps the [value]th tag of the [axis]th style row of a style dialog. */
    fun pickStyle(dialog: androidx.fragment.app.DialogFragment, axis: Int, value: Int) {
        val tags = row(dialog.requireView().findViewById(R.id.style_rv), axis)
            .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycle_view)
        row(tags, value).performClick()
    }
}
