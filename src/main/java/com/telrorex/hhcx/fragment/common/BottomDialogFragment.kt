/*
 * Shows a confirmation dialog with a title, a message and up to two buttons; newInstance stores
 * the texts and both callbacks as plain properties. onCreateDialog sets the style and cancel
 * behaviour, onCreateView inflates the layout, and onViewCreated copies the stored texts into it
 * and wires the buttons. Each button runs its callback and then dismisses, while the close icon
 * dismisses without calling either callback.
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
import com.telrorex.hhcx.R

class BottomDialogFragment : DialogFragment() {


    /**
     * These texts are filled only by newInstance, and an empty positive or negative text hides
     * that button in onViewCreated.
     */
    var title: String = ""
    var message: String = ""
    var positive: String = ""
    var negative: String = ""

    /**
     * newInstance assigns both callbacks together, so onViewCreated checks only onPositiveClick to
     * tell whether both exist.
     */
    lateinit var onPositiveClick: () -> Unit
    lateinit var onNegativeClick: () -> Unit

    companion object {

        fun newInstance(
            title: String,
            message: String,
            positive: String? = "",
            negative: String? = "",
            onPositiveClick: () -> Unit,
            onNegativeClick: () -> Unit
        ): BottomDialogFragment {

            return BottomDialogFragment().apply {
                this.title = title
                this.message = message
                // A null button text becomes empty, so newInstance(..., negative = null, ...)
                // leaves the negative button hidden.
                this.positive = positive ?: ""
                this.negative = negative ?: ""
                this.onPositiveClick = onPositiveClick
                this.onNegativeClick = onNegativeClick
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style must be set before super.onCreateDialog, because that call builds the dialog
        // from the chosen theme.
        setStyle(STYLE_NO_TITLE, R.style.dialog) // 设置样式
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // The key listener consumes no key, so Back still reaches the cancelable dialog and closes
        // it.
        dialog.setOnKeyListener { _, _, _ -> false }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.layout_bottom_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog that the system recreated (rotation, process restore) has no callbacks: it closes.
        if (!this::onPositiveClick.isInitialized) return dismiss()

        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.title_tv).text = title
        requireView().findViewById<TextView>(R.id.message_tv).text = message
        requireView().findViewById<TextView>(R.id.positive_btn).text = positive
        requireView().findViewById<TextView>(R.id.negative_btn).text = negative

        requireView().findViewById<TextView>(R.id.positive_btn).setOnClickListener {
            onPositiveClick()
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.negative_btn).setOnClickListener {
            onNegativeClick()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.positive_btn).visibility =
            if (positive.isEmpty())
                View.GONE
            else
                View.VISIBLE
        requireView().findViewById<TextView>(R.id.negative_btn).visibility =
            if (negative.isEmpty())
                View.GONE
            else
                View.VISIBLE
    }


}
