/*
 * Lets the user pick a delivery company from a list fetched by SelectExpCompanyPresenter and
 * returns the choice to the calling activity. initView attaches the presenter and starts the
 * request. On a tap, dataSuccess sets RESULT_OK with the company id under m_data and its name
 * under name, then finishes.
 */
package com.telrorex.hhcx.activity.good

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.good.ExpCompanyAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.good.ExpCompanyInfo
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.jaeger.library.StatusBarUtil

class SelectExpCompanyActivity :
        BaseMvpActivity<SelectExpCompanyContract.View, SelectExpCompanyPresenter?>(),
        SelectExpCompanyContract.View{
    private var mPresenter : SelectExpCompanyPresenter? = null
    var mOrderInfo : OrderDetailInfo? = null
    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        mPresenter = SelectExpCompanyPresenter()
        mPresenter?.attachView(this)
        if (intent.hasExtra("m_data")){
            // The order passed in under m_data is optional; without it mOrderInfo stays null.
            mOrderInfo = intent.getParcelableExtra("m_data")
        }
        mPresenter?.getExpCompany()
    }

    override fun dataSuccess(companies: ArrayList<ExpCompanyInfo>?) {
        // Each call sets a new adapter and layout manager, replacing any earlier list, and a null
        // list is passed to the adapter as it is.
        val mAdapter = ExpCompanyAdapter(companies)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            intent.putExtra("m_data",mAdapter.getItem(position)?.delivery_company_id)
            intent.putExtra("name",mAdapter.getItem(position)?.name)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    override fun getContentResId(): Int {
        return R.layout.activity_select_exp_company
    }

}
