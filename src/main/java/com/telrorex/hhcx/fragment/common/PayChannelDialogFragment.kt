/*
 * Lets the user pick a payment channel and hands the chosen channel code to a callback set through
 * newInstance. The radio group listener keeps mPayType in step with the checked option, and the
 * pay button passes the current value to onPayClick and then dismisses.
 */
package com.telrorex.hhcx.fragment.common

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.telrorex.hhcx.R
import com.telrorex.hhcx.utils.QuickClickUtils

class PayChannelDialogFragment : DialogFragment() {


    /**
     * This starts at the same code that the wx_pay option writes, so paying without touching the
     * radio group sends that code.
     */
    var mPayType = "wx.precreate"

    lateinit var onPayClick: (payType: String) -> Unit


    companion object {
        fun newInstance(onPayClick: (payType: String) -> Unit): PayChannelDialogFragment {

            return PayChannelDialogFragment().apply {
                this.onPayClick = onPayClick
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setStyle(STYLE_NO_TITLE, R.style.dialog) // 设置样式
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Back is not consumed here, so it cancels the dialog without calling the payment
        // callback.
        dialog.setOnKeyListener { _, _, _ -> false }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.layout_pay_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog that the system recreated (rotation, process restore) has no callbacks: it closes.
        if (!this::onPayClick.isInitialized) return dismiss()

        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<RadioGroup>(R.id.pay_rg)
            .setOnCheckedChangeListener { group, checkedId ->

                when (checkedId) {
                    R.id.ali_pay -> {
                        mPayType = "trade.precreate"
                    }

                    R.id.wx_pay -> {
                        mPayType = "wx.precreate"
                    }
                }
            }
        requireView().findViewById<TextView>(R.id.pay).setOnClickListener {
            // A tap for which QuickClickUtils.isFastClick reports true is dropped, so it neither
            // calls onPayClick nor dismisses.
            if (QuickClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            onPayClick(mPayType)
            dismiss()
        }
    }


}
