package com.telrorex.hhcx.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.telrorex.hhcx.R

/**
 * Two-button prompt (title, message, "later" and a positive button) on download_dialog_layout.
 * setSingle(true) leaves only the positive button, for a choice the user may not put off (a
 * forced update). The dialog never dismisses itself: the listener decides.
 */
class CommonDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    interface OnClickBottomListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    private var mTitle: String? = null
    private var mMessage: String? = null
    private var mPositive: String? = null
    private var mSingle = false
    private var mListener: OnClickBottomListener? = null
    /**
     * Setters may run before show(), when the views do not exist yet. This flag makes refreshView
     * wait until onCreate.
     */
    private var mCreated = false

    fun setTitle(title: String): CommonDialog {
        mTitle = title
        refreshView()
        return this
    }

    fun setMessage(message: String?): CommonDialog {
        mMessage = message
        refreshView()
        return this
    }

    fun setPositive(positive: String): CommonDialog {
        mPositive = positive
        refreshView()
        return this
    }

    fun setSingle(single: Boolean): CommonDialog {
        mSingle = single
        refreshView()
        return this
    }

    fun setOnClickBottomListener(listener: OnClickBottomListener): CommonDialog {
        mListener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.download_dialog_layout)
        // The layout's progress part is not used by this dialog.
        findViewById<View>(R.id.process).visibility = View.GONE
        // The buttons only report clicks. Dismissing the dialog is left to the listener.
        findViewById<View>(R.id.positive).setOnClickListener { mListener?.onPositiveClick() }
        findViewById<View>(R.id.negative).setOnClickListener { mListener?.onNegativeClick() }
        mCreated = true
        refreshView()
    }

    /** Puts the texts into the views once they exist (before onCreate it does nothing). */
    private fun refreshView() {
        if (!mCreated) return
        val titleView = findViewById<TextView>(R.id.title)
        titleView.text = mTitle ?: ""
        titleView.visibility = if (mTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.message).text = mMessage ?: ""
        // A null or empty positive text keeps the label from the layout.
        if (!mPositive.isNullOrEmpty()) findViewById<TextView>(R.id.positive).text = mPositive
        // The divider belongs to the negative button, so single mode hides both.
        findViewById<View>(R.id.negative).visibility = if (mSingle) View.GONE else View.VISIBLE
        findViewById<View>(R.id.line_dialog).visibility = if (mSingle) View.GONE else View.VISIBLE
    }
}
