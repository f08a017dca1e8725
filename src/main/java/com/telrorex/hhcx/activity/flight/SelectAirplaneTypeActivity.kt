/*
 * Lets the user pick one airplane type and returns it to the screen that started this one.
 * initView attaches SelectAirplanePresenter and requests the list at once. The RecyclerView gets
 * its layout manager and adapter only when airplaneSuccess delivers the data, so it stays empty
 * until then and after an error.
 */
package com.telrorex.hhcx.activity.flight

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.flight.AirplaneTypeAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.jaeger.library.StatusBarUtil

class SelectAirplaneTypeActivity : BaseMvpActivity<SelectAirplaneTypeContract.View, SelectAirplanePresenter>(), SelectAirplaneTypeContract.View{
    override fun getContentResId(): Int = R.layout.activity_select_airplane

    private var mPresenter : SelectAirplanePresenter? = null
    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        mPresenter = SelectAirplanePresenter()
        mPresenter!!.attachView(this)
        mPresenter?.getRentAirplane()
    }

    override fun airplaneSuccess(airplanes: ArrayList<AirplaneInfo>?) {
        val adapter = AirplaneTypeAdapter(airplanes)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter

        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The tapped item goes back under the key m_data with RESULT_OK, and the caller
                // reads it in its activity result. Backing out instead leaves the default canceled
                // result.
                var intent = Intent().putExtra("m_data", adapter.getItem(position))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }
}
