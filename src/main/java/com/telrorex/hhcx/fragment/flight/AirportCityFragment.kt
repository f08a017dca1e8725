/*
 * Shows airports to pick from in two four-column grids: recent history from HistoryUtils and hot
 * airports fetched by the presenter. initView creates and attaches its own presenter and reads the
 * "type" argument. It requests the hot list for that type and fills the history grid at once. The
 * hot grid is filled later, when the presenter calls airportSuccess. A tap in either grid casts
 * mContext to FlightCityPickActivity and passes it the tapped AirportInfo, so the host must be
 * that activity.
 */
package com.telrorex.hhcx.fragment.flight

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.flight.FlightCityPickActivity
import com.telrorex.hhcx.activity.flight.FlightCityPickContract
import com.telrorex.hhcx.activity.flight.FlightCityPickPresenter
import com.telrorex.hhcx.adapter.flight.AirportHotAdapter
import com.telrorex.hhcx.base.BaseMvpFragment
import com.telrorex.hhcx.model.flight.AirportInfo
import com.telrorex.hhcx.utils.HistoryUtils

class AirportCityFragment : BaseMvpFragment<FlightCityPickContract.View, FlightCityPickPresenter>(),
    FlightCityPickContract.View {

    private var mPresenter: FlightCityPickPresenter? = null
    private var mType: String="0"

    override fun initView() {
        mPresenter = FlightCityPickPresenter()
        mPresenter?.attachView(this)
        // Falls back to "0" when there are no arguments or no "type" key.
        mType=arguments?.getString("type")?:"0"
        mPresenter?.getHotCity(mType)
        // The history group is shown and its grid built only when the history is non-empty.
        if (HistoryUtils.getAirportHistory().size>0){
            requireView().findViewById<Group>(R.id.history_group).visibility = View.VISIBLE
            val adapter = AirportHotAdapter(HistoryUtils.getAirportHistory())
            adapter.setOnItemClickListener { _, _, position ->
                (mContext as FlightCityPickActivity).setCityResult(adapter.getItem(position))
            }
            requireView().findViewById<RecyclerView>(R.id.history_rv).layoutManager = GridLayoutManager(mContext,4)
            requireView().findViewById<RecyclerView>(R.id.history_rv).adapter = adapter

        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Each call builds a new adapter and replaces whatever the hot grid held before.
     */
    override fun airportSuccess(airports: ArrayList<AirportInfo>?) {
        val adapter = AirportHotAdapter(airports)
        adapter.setOnItemClickListener { _, _, position ->
            (mContext as FlightCityPickActivity).setCityResult(adapter.getItem(position))
        }
        requireView().findViewById<RecyclerView>(R.id.hot_rv).layoutManager = GridLayoutManager(mContext,4)
        requireView().findViewById<RecyclerView>(R.id.hot_rv).adapter = adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_airport_city, container, false)
    }

}
