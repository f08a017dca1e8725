/*
 * Shows the agreement prompt, whose message links to the user agreement and the privacy policy,
 * with accept and decline buttons wired to callbacks set through newInstance. onViewCreated builds
 * the message as styled text in which each bracketed title is coloured and clickable and opens
 * CommonWebViewActivity with a title and a url extra. No close handler is wired here, and both
 * buttons run their callback before dismissing.
 */
package com.telrorex.hhcx.fragment.common

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.common.CommonWebViewActivity
import com.jaychang.st.SimpleText

class  PolicyDialogFragment : DialogFragment() {


    lateinit var onPositiveClick: () -> Unit
    /**
     * This is set together with onPositiveClick in newInstance, which is why onViewCreated checks
     * only that one.
     */
    lateinit var onNegativeClick: () -> Unit

    companion object {

        fun newInstance(
            onPositiveClick: () -> Unit,
            onNegativeClick: () -> Unit
        ): PolicyDialogFragment {

            return PolicyDialogFragment().apply {
                this.onPositiveClick = onPositiveClick
                this.onNegativeClick = onNegativeClick
                setCancelable(false)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setStyle(STYLE_NO_TITLE, R.style.dialog) // 设置样式
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnKeyListener { _, _, _ -> false }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.layout_policy_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog that the system recreated (rotation, process restore) has no callbacks: it closes.
        if (!this::onPositiveClick.isInitialized) return dismiss()

        // Each all() call selects the bracketed title in the text, and the textColor and onClick
        // calls after it style that title and make a tap open the matching page. message_tv is
        // passed to onClick as the view that receives those taps.
        requireView().findViewById<TextView>(R.id.message_tv).text =
            SimpleText.from("请您务必审慎阅读，充分理解隐私协议各条款：\n您可阅读《用户协议》和《隐私政策》了解详细信息。如您同意请点击'同意'接受我们的服务。")
                .all("《用户协议》").textColor(R.color.color_01C3C3)
                .onClick(requireView().findViewById(R.id.message_tv)) { _, _, _ ->
                    val intent = Intent(activity, CommonWebViewActivity::class.java)
                    // The two links share the extra keys title and url and differ only in the
                    // values.
                    intent.putExtra("title", "用户协议")
                    intent.putExtra("url", "https://www.travel-app.example/userpolicy.html")
                    startActivity(intent)
                }.all("《隐私政策》").textColor(R.color.color_01C3C3)
                .onClick(requireView().findViewById(R.id.message_tv)) { _, _, _ ->
                    val intent = Intent(activity, CommonWebViewActivity::class.java)
                    intent.putExtra("title", "隐私政策")
                    intent.putExtra("url", "https://www.travel-app.example/privacypolicy.html")
                    startActivity(intent)
                }

        // The callback is called before dismiss, so it runs while the fragment is still attached.
        requireView().findViewById<TextView>(R.id.positive_btn).setOnClickListener {
            onPositiveClick()
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.negative_btn).setOnClickListener {
            onNegativeClick()
            dismiss()
        }

    }


}
