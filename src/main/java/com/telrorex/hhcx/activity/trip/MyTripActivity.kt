/*
 * Shows the user's trips under two tabs and opens the passenger screen or the detail screen for a
 * tapped row. initView attaches a MyTripPresenter and asks it for trips. It also wires the tab bar
 * so that each tab switch fetches the list again and flips the adapter's isStarted flag. Results
 * come back through tripSuccess, which replaces the adapter's data. Both row callbacks put the
 * order id and flight id in the extras "m_data" and "m_date", which TripPassengerActivity and
 * TripDetailActivity read.
 */
package com.telrorex.hhcx.activity.trip

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.trip.MyTripAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.trip.TripInfo
import com.jaeger.library.StatusBarUtil

/**
 * 我的订单
 */
class MyTripActivity : BaseMvpActivity<MyTripContract.View, MyTripPresenter>(), MyTripContract.View {

    private var mPresenter: MyTripPresenter? = null

    private var mAdapter: MyTripAdapter? = null

    override fun getContentResId() = R.layout.activity_my_trip

    override fun initView() {
        mPresenter = MyTripPresenter().apply { attachView(this@MyTripActivity) }

        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        StatusBarUtil.setLightMode(mContext)

        // The fetch starts before mAdapter is built below. The result is posted to the main thread
        // and runs after initView returns, so tripSuccess finds the adapter set.
        mPresenter?.getTripList()
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab 0 calls getTripList with its default empty expired value, and any other tab
                // passes "1". isStarted is false only for tab 0.
                if (tab.position == 0) {
                    mPresenter?.getTripList()
                    mAdapter?.isStarted = false
                } else {
                    mPresenter?.getTripList("1")
                    mAdapter?.isStarted = true
                }
            }
        })

        mAdapter = MyTripAdapter(ArrayList(), { order_id, flight_id ->
            val intent = Intent(mContext, TripPassengerActivity::class.java)
            intent.putExtra("m_data", order_id)
            intent.putExtra("m_date", flight_id)
            startActivity(intent)
        }, { order_id, flight_id ->
            val intent = Intent(mContext, TripDetailActivity::class.java)
            intent.putExtra("m_data", order_id)
            intent.putExtra("m_date", flight_id)
            startActivity(intent)
        })

        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = mAdapter
        // The adapter shows this layout in place of rows when its data is empty.
        mAdapter?.setEmptyView(View.inflate(mContext, R.layout.no_record_layout, null))
    }

    override fun tripSuccess(trips: ArrayList<TripInfo>?) {
        mAdapter?.setNewData(trips)
    }
}
