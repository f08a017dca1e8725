/*
 * Runs phone-code login and WeChat login for the app. Sending a code calls the presenter, and
 * verifyCodeSuccess starts a 60-second resend countdown. Phone login calls doLogin, then
 * loginSuccess stores the token and asks for user info, and userSuccess stores the user, posts
 * "login_success" and finishes. WeChat login sends a SendAuth request. Any String event other than
 * "login_success" is treated as the returned code and exchanged over HTTP for a WXTokenModel,
 * whose openid goes to appLogin. wxModel must be set before noBindUser can forward it to
 * BindPhoneActivity.
 */
package com.telrorex.hhcx.activity.login

import android.app.AlertDialog
import android.content.Intent
import android.os.CountDownTimer
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.common.CommonWebViewActivity
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.WXTokenModel
import com.telrorex.hhcx.model.user.UserResponse
import com.telrorex.hhcx.utils.LogUtil
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.UserManager
import com.jaychang.st.SimpleText
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class LoginActivity : BaseMvpActivity<LoginContract.View, LoginPresenter>(), LoginContract.View {
    /**
     * These two views are cached only for MyCountDownTimer, which toggles them; the click handlers
     * look views up again with findViewById.
     */
    private var phoneEt: EditText? = null
    private var verifyBtn: TextView? = null
    private var mPresenter: LoginPresenter? = null

    override fun getContentResId(): Int = R.layout.activity_login

    override fun initView() {
        setToolBar()
        // The presenter is attached before any listener exists, so every click handler below can
        // reach it.
        mPresenter = LoginPresenter().also { it.attachView(this) }
        phoneEt = findViewById(R.id.phone_et)
        verifyBtn = findViewById(R.id.send_code)
        // The dialog lists phone_place_list, and picking index which writes that entry into
        // phone_place. Its text, with '+' removed, is sent as the country code, so "+86" becomes
        // "86".
        val phoneData = resources.getStringArray(R.array.phone_place_list)
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, phoneData)
        findViewById<TextView>(R.id.phone_place).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setAdapter(adapter) { dialog, which -> findViewById<TextView>(R.id.phone_place).text = phoneData[which] }
            builder.show()
        }
        findViewById<TextView>(R.id.send_code).setOnClickListener {
            // The only check is for an empty field; any non-empty text is sent.
            if (findViewById<AppCompatEditText>(R.id.phone_et).text.isNullOrEmpty()) {
                ToastUtil.showShort("请输入手机号")
                return@setOnClickListener
            }
            mPresenter?.sendVerifyCode(findViewById<TextView>(R.id.phone_place).text.toString().replace("+", ""), findViewById<AppCompatEditText>(R.id.phone_et).text.toString())
            // Focus moves to the code field and the keyboard is forced open as soon as the request
            // is sent, before its result arrives.
            findViewById<AppCompatEditText>(R.id.code_et).isFocusable = true
            findViewById<AppCompatEditText>(R.id.code_et).isFocusableInTouchMode = true
            findViewById<AppCompatEditText>(R.id.code_et).requestFocus()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        // Each bracketed title is coloured and made clickable, and opens CommonWebViewActivity
        // with "title" and "url" extras.
        findViewById<TextView>(R.id.agreement).text = SimpleText.from("登录/注册即代表您同意《用户协议》和《隐私政策》")
                .all("《用户协议》").textColor(R.color.color_01C3C3)
                .onClick(findViewById(R.id.agreement)) { view, span, clickableSpan ->
                    val intent = Intent(this, CommonWebViewActivity::class.java)
                    intent.putExtra("title", "用户协议")
                    intent.putExtra("url", "https://www.app-site.example/userpolicy.html")
                    startActivity(intent)
                }.all("《隐私政策》").textColor(R.color.color_01C3C3)
                .onClick(findViewById(R.id.agreement)) { view, span, clickableSpan ->
                    val intent = Intent(this, CommonWebViewActivity::class.java)
                    intent.putExtra("title", "隐私政策")
                    intent.putExtra("url", "https://www.app-site.example/privacypolicy.html")
                    startActivity(intent)
                }
        findViewById<TextView>(R.id.login_btn).setOnClickListener {
            if (QuickClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // The keyboard is hidden on every tap that passes the fast-click guard, even when the
            // checks below reject it.
            val imm = mContext.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mContext.window.decorView.windowToken, 0)
            // A null text has a null length, which also fails this check, so only exactly 6
            // characters pass.
            if (findViewById<AppCompatEditText>(R.id.code_et).text?.length != 6) {
                ToastUtil.showShort("请输入6位验证码")
                return@setOnClickListener
            }
            if (!findViewById<CheckBox>(R.id.cb).isChecked) {
                ToastUtil.showShort("请阅读并同意用户协议和隐私政策")
                return@setOnClickListener
            }
            // The country code is stripped of '+' the same way as in the send-code handler.
            mPresenter?.doLogin(findViewById<TextView>(R.id.phone_place).text.toString().replace("+", ""),
                    findViewById<AppCompatEditText>(R.id.phone_et).text.toString(), findViewById<AppCompatEditText>(R.id.code_et).text.toString())
        }
        // This assigns the api field declared further down; loginWX receives it as a parameter.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        api?.registerApp("YOUR_WX_APP_ID")
        findViewById<ImageView>(R.id.wx_login).setOnClickListener { loginWX(api) }
    }


    /**
     * The timer runs 60001 ms and ticks each second; this is the only place it is started.
     */
    override fun verifyCodeSuccess(it: Any?) {
        mMyCountDownTimer = MyCountDownTimer(60000 + 1)
        mMyCountDownTimer?.start()
    }

    /**
     * The token is saved before getUserInfo runs, so that request follows the stored login.
     */
    override fun loginSuccess(token: String?) {
        UserManager.saveToken(token)
        mPresenter?.getUserInfo()
    }

    override fun userSuccess(it: UserResponse?) {
        UserManager.saveUser(it?.user_id, it?.nickname, it?.head_img, it?.mobile, it?.country_code)
        // getString in this class also receives this String and calls finish.
        EventBus.getDefault().post("login_success")
        finish()
    }

    private var api: IWXAPI? = null

    private fun loginWX(api: IWXAPI?) {
        if (!findViewById<CheckBox>(R.id.cb).isChecked) {
            ToastUtil.showShort("请阅读并同意用户协议和隐私政策")
            return
        }
        // With a null api the expression is null, not false, so the check passes and sendReq below
        // does nothing.
        if (api?.isWXAppInstalled == false) {
            ToastUtil.showShort("未安装微信客户端")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        api?.sendReq(req)
    }

    // Receives either the login broadcast or a WeChat authorization code
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str: String) {
        if ("login_success" == str) {
            finish()
        } else {
            // This returns at once; the exchange finishes in the OkHttp callback.
            getAccessToken(str)
        }
    }

    private fun getAccessToken(code: String) {
        // The progress dialog is dismissed in onResponse.
        showProDialog()
        // Exchanges the authorization code for an access token and openid with a GET request.
        val url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=$code&grant_type=authorization_code"
        val okhttpClient = OkHttpClient()
        val request = Request.Builder().get().url(url).build()
        val call = okhttpClient.newCall(request)
        // OkHttp runs these callbacks on a background thread, so the toast below is posted with
        // runOnUiThread.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                error(e)
            }

            override fun onResponse(call: Call, response: Response) {
                dismissProDialog()
                val json = response.body?.string()
                LogUtil.e("wx_token", "access token response received")
                // An error reply (errcode/errmsg, no openid) or a body that is not JSON logs nobody in.
                wxModel = try { Gson().fromJson(json, object : TypeToken<WXTokenModel>() {}.type) } catch (e: JsonSyntaxException) { null }
                // A null or empty openid stops here with a toast, and appLogin is never called.
                if (wxModel?.openid.isNullOrEmpty()) return runOnUiThread { ToastUtil.showShort("微信登录失败") }
                // wxModel is kept so that noBindUser can forward the openid and access_token
                // later.
                mPresenter?.appLogin(wxModel?.openid ?: "")
            }
        })
    }

    /**
     * This field is shared by the token callback and noBindUser. Until an exchange succeeds it is
     * null, and both extras are then null.
     */
    var wxModel: WXTokenModel? = null
    /**
     * Opens BindPhoneActivity with the "open_id" and "access_token" extras taken from wxModel.
     */
    override fun noBindUser() {
        val intent = Intent(this, BindPhoneActivity::class.java)
        intent.putExtra("open_id", wxModel?.openid)
        intent.putExtra("access_token", wxModel?.access_token)
        startActivity(intent)
    }

    var mMyCountDownTimer: CountDownTimer? = null

    override fun onDestroy() {
        // Cancelling first means no further onTick or onFinish updates the views of a destroyed
        // activity.
        mMyCountDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * The class is inner so that it can reach verifyBtn and phoneEt.
     */
    inner class MyCountDownTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
        override fun onFinish() {
            verifyBtn?.text = "重新发送"
            verifyBtn?.isEnabled = true
            phoneEt?.isEnabled = true

        }

        override fun onTick(millisUntilFinished: Long) {
            try {
                // Integer division truncates, so 59400 ms shows as "59s".
                val second = millisUntilFinished / 1000
                if (second > 0) {
                    verifyBtn?.text = "${second}s 后重新获取"
                    verifyBtn?.isEnabled = false
                    phoneEt?.isEnabled = false
                } else {
                    verifyBtn?.text = "重新发送"
                    verifyBtn?.isEnabled = true
                    phoneEt?.isEnabled = true
                }
            } catch (e: Exception) {
                LogUtil.e(e.message)
            }
        }
    }
}
