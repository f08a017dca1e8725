package com.telrorex.hhcx.base

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jaeger.library.StatusBarUtil
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.login.LoginActivity
import com.telrorex.hhcx.utils.ToastUtil
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus

/**
 * Every screen: sets its layout, then calls initView; registers on EventBus when marked
 * @BindEventBus; a loading dialog; sends the user to log in; shows errors.
 */
abstract class BaseActivity : AppCompatActivity() {

    companion object {
        /** BaseResponse.code of a call that worked. */
        const val SUCCESS_RESPONSE = "200"
        /** BaseResponse.code when the login token is missing or expired. */
        const val TOKEN_RESPONSE = "401"
    }

    lateinit var mContext: AppCompatActivity
    val kv: MMKV = MMKV.mmkvWithID("kv_config")
    private var loadingDialog: Dialog? = null

    abstract fun getContentResId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(getContentResId())
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) EventBus.getDefault().register(this)
        initView()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        loadingDialog?.dismiss()
        super.onDestroy()
    }

    /** A transparent status bar over the screen's own title bar. */
    open fun setToolBar() {
        StatusBarUtil.setTransparent(this)
    }

    /** The loading dialog, from any thread (LoginActivity starts a request on a network thread). */
    open fun showProDialog() = runOnUiThread {
        if (isFinishing) return@runOnUiThread
        val dialog = loadingDialog ?: Dialog(this, R.style.CustomDialog).apply {
            setContentView(R.layout.common_progress_loading_layout)
            setCancelable(true)
            loadingDialog = this
        }
        if (!dialog.isShowing) dialog.show()
    }

    open fun dismissProDialog() = runOnUiThread {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    /** Not logged in, or the login expired: open the login screen. */
    open fun Login() {
        startActivity(Intent(this, LoginActivity::class.java))
    }

    /** A failed call (from any thread): tell the user. */
    open fun error(e: Throwable?) {
        runOnUiThread {
            dismissProDialog()
            ToastUtil.showShort(e?.message ?: "网络异常，请稍后再试")
        }
    }
}
