package com.telrorex.hhcx.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.InitInfo
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

/**
 * 启动页
 */
class StartActivity : FragmentActivity() {
    /**
     * MMKV store "kv_config", shared with MainActivity through the "is_auditing" key.
     */
    private var kv: MMKV? = null
    /** Opens MainActivity; cancelled, with its thread, when the splash is destroyed (left or re-created). */
    private val timer = Timer()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        initView()
    }

    private fun initView() {
        // initApp runs alongside the timer. If the response arrives after 1500 ms, MainActivity
        // reads the previous or default "is_auditing" value.
        kv = MMKV.mmkvWithID("kv_config")
        initApp()
        // The Timer runs on a background thread. After the fixed 1500 ms delay it opens
        // MainActivity whether or not initApp has finished, unless the splash was destroyed.
        timer.schedule(object : TimerTask() {
            override fun run() {
                startActivity(Intent(this@StartActivity, MainActivity::class.java))
                finish()
            }
        }, 1500L)
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    private fun initApp() {
        MyRetrofit.retrofit!!.initApp()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver<InitInfo>() {
                override fun onSuccess(resBean: BaseResponse<InitInfo>?) {
                    if (resBean?.code == BaseActivity.SUCCESS_RESPONSE) {
                        kv?.encode("card_id", resBean?.result?.default_card_id)
                        // A null auditing value is stored as true, which hides the live tab.
                        kv?.encode("is_auditing", resBean?.result?.auditing ?: true)
                    }
                }

                override fun onFailure(e: Throwable) {}
            })
    }
}
