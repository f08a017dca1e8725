/*
 * Lets the user type a comment and returns it to the caller as the activity result. The field's
 * hint comes from the "m_data" extra, and on open the field takes focus while the soft keyboard is
 * forced visible. Tapping release ignores quick repeat taps and rejects empty text with a toast.
 * Otherwise it sets RESULT_OK with the text under "m_data" and finishes.
 */
package com.telrorex.hhcx.activity.sns

import android.content.Intent
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.ToastUtil

class AddCommentActivity : BaseActivity() {
    override fun getContentResId(): Int {
        return R.layout.activity_add_comment
    }
    override fun initView() {
        setToolBar()
        findViewById<AppCompatEditText>(R.id.comment_et).hint = intent.getStringExtra("m_data")
        findViewById<AppCompatEditText>(R.id.comment_et).isFocusable = true
        findViewById<AppCompatEditText>(R.id.comment_et).isFocusableInTouchMode = true
        findViewById<AppCompatEditText>(R.id.comment_et).requestFocus()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        findViewById<TextView>(R.id.release).setOnClickListener {
            if (QuickClickUtils.isFastClick()) return@setOnClickListener
            // Only fully empty text is rejected, so text made only of spaces is accepted.
            if (findViewById<AppCompatEditText>(R.id.comment_et).text.toString().isEmpty()) {
                ToastUtil.showShort("请输入评论内容")
                return@setOnClickListener
            }
            // The caller reads the comment back from the same "m_data" key that supplied the hint.
            this.setResult(RESULT_OK,Intent().putExtra("m_data", findViewById<AppCompatEditText>(R.id.comment_et).text.toString()))
            finish()
        }
    }
}
