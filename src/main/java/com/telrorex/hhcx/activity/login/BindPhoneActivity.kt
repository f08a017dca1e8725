/*
 * Binds a phone number to an account the user reached through another login, using the open_id and
 * access_token extras passed in the launching intent. Each step asks the presenter for a server
 * call and resumes in a view callback. A successful code request starts a 60-second timer that
 * locks the send button and phone field. A successful bind saves the token and then fetches the
 * user profile. Saving that profile posts "login_success" on EventBus and closes the screen.
 */
package com.telrorex.hhcx.activity.login

import android.app.AlertDialog
import android.os.CountDownTimer
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView

import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.user.UserResponse
import com.telrorex.hhcx.utils.LogUtil
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.UserManager

import kotlinx.android.synthetic.main.activity_bind_phone.*

import org.greenrobot.eventbus.EventBus

class BindPhoneActivity : BaseMvpActivity<BindPhoneContract.View, BindPhonePresenter>(),
BindPhoneContract.View {
    override fun getContentResId(): Int {
        return R.layout.activity_bind_phone
    }

    /**
     * Created and attached in initView; every later call uses ?. so nothing is requested if
     * initView has not run.
     */
    private var mPresenter: BindPhonePresenter? = null;
    /**
     * Kept as fields so the inner timer can enable and disable them without the synthetic view
     * accessors.
     */
    private var phoneEt: EditText? = null;
    private var verifyBtn: TextView? = null;
    /**
     * Set on each successful code request so that onDestroy can cancel the running countdown.
     */
    var mMyCountDownTimer: CountDownTimer? = null

    override fun initView() {
        setToolBar()

        mPresenter = BindPhonePresenter()
        mPresenter!!.attachView(this)
        phoneEt = findViewById(R.id.phone_et)
        verifyBtn = findViewById(R.id.send_code)

        // Each entry is shown as is and copied into phone_place, whose text has "+" stripped
        // before sending, e.g. "+44" is sent as "44".
        val phonePlaceList = resources.getStringArray(R.array.phone_place_list)
        val phonePlaceAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, phonePlaceList)
        // 国家区号弹出选择框
        findViewById<TextView>(R.id.phone_place).setOnClickListener {
            val placeDialog = AlertDialog.Builder(this)
            placeDialog.setAdapter(phonePlaceAdapter) { dialog, which ->
                phone_place.text = phonePlaceList[which]
            }
            placeDialog.show()
        }
        // 验证码发送
        findViewById<TextView>(R.id.send_code).setOnClickListener {
            // Only emptiness is checked; the number's format is left to the server.
            if (phone_et.text.isNullOrEmpty()) {
                ToastUtil.showShort("请输入手机号")
                return@setOnClickListener
            }
            // send verify code
            mPresenter?.sendVerifyCode(phone_place.text.toString().replace("+", ""), phone_et.text.toString())
            // Moves focus to the code field and keeps the soft keyboard shown so the code can be
            // typed at once.
            code_et.isFocusable = true
            code_et.isFocusableInTouchMode = true
            code_et.requestFocus()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

        // 登录
        findViewById<TextView>(R.id.login_btn).setOnClickListener {
            // Requires exactly six characters, e.g. "12345" is rejected with a toast and no
            // request is made.
            if (code_et.text.isNullOrEmpty() || code_et.text!!.length != 6) {
                ToastUtil.showShort("请输入6位验证码")
                return@setOnClickListener
            }
            // Missing intent extras are sent as empty strings instead of null.
            mPresenter?.doBind(phone_place.text.toString().replace("+", ""),
                    phone_et.text.toString(),
                    code_et.text.toString(),
                    intent.getStringExtra("open_id") ?: "",
                    intent.getStringExtra("access_token") ?: "")
        }
    }

    override fun verifyCodeSuccess(it: Any?) {
        // The extra millisecond keeps the first label at 60s: 60001 ms minus the startup delay
        // stays near 60000, and 60000 / 1000 = 60, while anything under 60000 would truncate to
        // 59.
        mMyCountDownTimer = MyCountDownTimer(60000 + 1L)
        mMyCountDownTimer?.start()
    }

    /**
     * The token is saved before getUserInfo so that request can run as the newly bound user.
     */
    override fun bindSuccess(token: String?) {
        UserManager.saveToken(token)
        mPresenter?.getUserInfo()
    }

    /**
     * Any field may be null if the result was null; they are saved as given.
     */
    override fun userSuccess(it: UserResponse?) {
        UserManager.saveUser(it?.user_id, it?.nickname, it?.head_img, it?.mobile, it?.country_code)
        EventBus.getDefault().post("login_success")
        finish()
    }

    override fun onDestroy() {
        // Cancelled before super so that no later tick touches views of a destroyed activity.
        mMyCountDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Declared inner to reach phoneEt and verifyBtn; it ticks every 1000 ms.
     */
    inner class MyCountDownTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {

        override fun onFinish() {
            verifyBtn?.text = "重新发送"
            verifyBtn?.setEnabled(true)
            phoneEt?.setEnabled(true)
        }

        override fun onTick(millisUntilFinished: Long) {
            //防止计时过程中时间出错
            try {
                // Integer division truncates, e.g. 4500 ms remaining shows 4s.
                val second = millisUntilFinished / 1000
                if(second > 0) {
                    verifyBtn?.text = second.toString() + "s 后重新获取"
                    verifyBtn?.setEnabled(false)
                    phoneEt?.setEnabled(false)
                } else {
                    verifyBtn?.text = "重新发送"
                    verifyBtn?.setEnabled(true)
                    phoneEt?.setEnabled(true)
                }

            } catch (e: Exception) {
                LogUtil.e(e.message)
            }

        }
    }
}
