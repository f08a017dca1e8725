package com.telrorex.hhcx.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.telrorex.hhcx.BindEventBus
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus

/**
 * Every tab page: initView once its view exists; EventBus while marked @BindEventBus; dialogs, login
 * and errors go through the host BaseActivity.
 */
abstract class BaseFragment : Fragment() {

    lateinit var mContext: Context
    val kv: MMKV = MMKV.mmkvWithID("kv_config")

    abstract fun initView()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (javaClass.isAnnotationPresent(BindEventBus::class.java) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** True when the page handled the back key itself. */
    open fun onBackPressed(): Boolean = false

    open fun showProDialog() {
        (activity as? BaseActivity)?.showProDialog()
    }

    open fun dismissProDialog() {
        (activity as? BaseActivity)?.dismissProDialog()
    }

    open fun Login() {
        (activity as? BaseActivity)?.Login()
    }

    open fun error(e: Throwable?) {
        (activity as? BaseActivity)?.error(e)
    }
}
