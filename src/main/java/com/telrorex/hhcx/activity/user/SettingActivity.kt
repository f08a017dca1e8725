/*
 * Settings screen with links to the user agreement and the privacy policy, each opened in
 * CommonWebViewActivity with a title and url extra. It also shows or hides a switch group from the
 * stored "is_auditing" flag. A message switch is kept in step with the stored "is_receive_messge"
 * flag.
 */
package com.telrorex.hhcx.activity.user

import android.content.Intent
import android.view.View

import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.common.CommonWebViewActivity
import com.telrorex.hhcx.base.BaseActivity
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {
  override fun getContentResId(): Int = R.layout.activity_setting

  override fun initView() {
    back_iv.setOnClickListener { finish() }
    StatusBarUtil.setLightMode(mContext)
    findViewById<View>(R.id.user).setOnClickListener{
      startActivity(Intent(mContext, CommonWebViewActivity::class.java).apply {
        putExtra("title", "用户协议")
        putExtra("url", "https://www.company.example/userpolicy.html")
      })
    }
    privacy.setOnClickListener{
      startActivity(Intent(mContext, CommonWebViewActivity::class.java).apply {
        putExtra("title", "隐私政策")
        putExtra("url", "https://www.company.example/privacypolicy.html")
      })
    }

    // The group is shown when "is_auditing" is true or has never been stored.
    switcher_group.visibility  = if(kv.decodeBool("is_auditing" , true)) View.VISIBLE else View.GONE

    // Defaults to on when no value has been saved yet.
    switcher.isChecked = kv?.decodeBool("is_receive_messge" ,true) ?: true
    // Each toggle is written at once, so reopening the screen shows the last choice.
    switcher.setOnCheckedChangeListener { _, isChecked ->
      kv.encode("is_receive_messge" , isChecked)
    }
  }
}
