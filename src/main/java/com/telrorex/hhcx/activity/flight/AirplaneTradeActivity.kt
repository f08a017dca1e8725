/*
 * Shows the aircraft passed as a parcelable list under "m_data" in a two-column grid. Tapping an
 * item opens AirplaneDetailActivity and puts that item's AirplaneInfo under the same "m_data" key,
 * which the detail screen reads back.
 */
package com.telrorex.hhcx.activity.flight

import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.flight.AirplaneTradeAdapter
import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.jaeger.library.StatusBarUtil

class AirplaneTradeActivity: BaseActivity() {

    private lateinit var mAirplanes: ArrayList<AirplaneInfo>

    override fun getContentResId(): Int {
        return R.layout.activity_airplane_trade
    }

    override fun initView() {
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }

        // A missing extra falls back to an empty list, so the lateinit field is always set before
        // the adapter uses it, and the grid is then empty.
        mAirplanes = intent.getParcelableArrayListExtra("m_data") ?: arrayListOf()

        val tradeAdapter = AirplaneTradeAdapter(mAirplanes)
        tradeAdapter.setOnItemClickListener { _, _, i ->
            startActivity(Intent(mContext, AirplaneDetailActivity::class.java).apply {
                putExtra("m_data", tradeAdapter.getItem(i))
            })
        }

        findViewById<RecyclerView>(R.id.recycle_view).apply {
            layoutManager = GridLayoutManager(mContext, 2)
            adapter = tradeAdapter
        }
    }
}
