/*
 * Shows a list of TripInfo records in a closable dialog. newInstance stores the list in a field,
 * and onViewCreated hands it to a MyTripAdapter with empty click handlers.
 */
package com.telrorex.hhcx.fragment.flight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.trip.MyTripAdapter
import com.telrorex.hhcx.model.trip.TripInfo

import android.app.Dialog

class FlightOrderTripFragment : DialogFragment() {
    /**
     * May stay null; the adapter then gets an empty list.
     */
    private var mTripInfo: ArrayList<TripInfo>?=null


    companion object {
        fun newInstance(mTripInfo: ArrayList<TripInfo>?): FlightOrderTripFragment {
            val instance = FlightOrderTripFragment()
            instance.mTripInfo=mTripInfo
            return instance
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set before super.onCreateDialog so the dialog is built with this theme.
        setStyle(STYLE_NO_TITLE, R.style.dialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Returning false leaves back and other keys to default handling, so back still cancels.
        dialog.setOnKeyListener { _, _, _ ->
            false
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        // Both click lambdas do nothing, so tapping an item here triggers no action.
        val adapter = MyTripAdapter(mTripInfo?: arrayListOf(), { _, _ ->  }, { _, _ ->  },true)
        requireView().findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_order_detail_trip, container, false)
    }
}
