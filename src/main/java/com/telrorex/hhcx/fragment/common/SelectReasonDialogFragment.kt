/*
 * Shows a list of reason strings in a dialog and passes the one the user picks to a callback
 * supplied by the caller. newInstance puts the list, the callback and an optional tip onto the
 * fragment's fields. onCreateDialog then styles the window. onViewCreated wires up the close
 * button, the tip, the reason list and the confirm button. The chosen reason lives in a local
 * variable that both the item-click and confirm lambdas share, so confirm only sees a reason
 * picked in this view's lifetime.
 */
package com.telrorex.hhcx.fragment.common

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.ReasonAdapter
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.ToastUtil

class SelectReasonDialogFragment : DialogFragment() {
    var reasonList: ArrayList<String> = arrayListOf()
    /**
     * Only newInstance sets this; reading it on a fragment built any other way throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onConfirmClick: (reason: String) -> Unit
    var mTip: String = ""

    companion object {
        fun newInstance(
            reasonList: ArrayList<String>,
            onConfirmClick: (reason: String) -> Unit,
            mTip: String? = "",
        ): SelectReasonDialogFragment {
            val instance = SelectReasonDialogFragment()
            instance.reasonList = reasonList
            instance.onConfirmClick = onConfirmClick
            // A null tip becomes empty, which hides the tip text.
            instance.mTip = mTip ?: ""
            return instance
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // setStyle must run before super.onCreateDialog, because that call reads the theme to
        // build the dialog.
        setStyle(STYLE_NO_TITLE, R.style.dialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Returning false leaves every key, including back, to default handling, so back still
        // cancels.
        dialog.setOnKeyListener { _, _, _ ->
            false
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty string means nothing is chosen yet; confirm checks for it.
        var mReason = ""
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        // the caller's warning (e.g. the 72-hour cancel rule) shows above the reasons when given
        requireView().findViewById<TextView>(R.id.tip_text).apply {
            text = mTip
            visibility = if (mTip.isEmpty()) View.GONE else View.VISIBLE
        }
        val adapter = ReasonAdapter(reasonList)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.setChoose(position)
            adapter.notifyDataSetChanged()
            // The reason is read after setChoose, so it matches the row just tapped.
            mReason=adapter.getReason()
        }
        requireView().findViewById<RecyclerView>(R.id.reason_rv).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.reason_rv).adapter = adapter
        requireView().findViewById<TextView>(R.id.confirm).setOnClickListener {
            // Taps that come too close together are dropped, so the callback cannot fire twice.
            if (QuickClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // With no selection, including when the list is empty, only the close button leaves
            // the dialog.
            if(mReason.isEmpty()){
                ToastUtil.showShort("请选择原因")
                return@setOnClickListener
            }
            // The callback runs before dismiss, while the fragment is still attached.
            onConfirmClick.invoke(mReason)
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_select_reason, container, false)
    }
}
