/*
 * Shows a dialog letting the user pick a photo from the album or take one. The two callbacks are
 * supplied through newInstance; each option runs its callback and then dismisses. Tapping the
 * background or cancel only dismisses.
 */
package com.telrorex.hhcx.fragment.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.telrorex.hhcx.R

import android.app.Dialog

/**
 * desc   : 照片选取 fragment
 */

class PhotoSelectFragment : DialogFragment() {

    /**
     * Both callbacks default to doing nothing, so a fragment built without newInstance only closes
     * when tapped.
     */
    var onGoAlbum: () -> Unit = {}
    var onGoPhoto: () -> Unit = {}

    companion object{
        fun newInstance(onGoAlbum: () -> Unit, onGoPhoto: () -> Unit):PhotoSelectFragment{
            return PhotoSelectFragment().apply {
                this.onGoAlbum = onGoAlbum
                this.onGoPhoto = onGoPhoto
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setStyle(STYLE_NO_TITLE, R.style.dialog)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_photo_select, container,true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are attached only while the fragment has an activity; otherwise no tap does
        // anything.
        if (activity !=null){
            view.findViewById<ConstraintLayout>(R.id.main_layout).setOnClickListener { dismiss() }

            view.findViewById<TextView>(R.id.album).setOnClickListener {
                // The choice is reported before the dialog closes.
                onGoAlbum()
                dismiss()
            }

            view.findViewById<TextView>(R.id.photo).setOnClickListener {
                onGoPhoto()
                dismiss()
            }

            view.findViewById<TextView>(R.id.cancel).setOnClickListener {  dismiss() }
        }
    }
}
