/*
 * Shows the user's saved addresses in a list and lets them add or edit entries through
 * AddAddressActivity. initView attaches a presenter and asks it for the list, and the presenter
 * answers through addressSuccess, which builds a new adapter on each call. Adding uses request
 * code 100, and editing uses 101 with the item passed as "m_data". A RESULT_OK return from either
 * reloads the list.
 */
package com.telrorex.hhcx.activity.address

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.good.AddressAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.address.AddressInfo
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_my_address.*

/**
 * 管理地址
 */
class MyAddressActivity : BaseMvpActivity<MyAddressContract.View, MyAddressPresenter>(), MyAddressContract.View {
    // Set in initView and null before that, so every call on it goes through a safe call.
    private var mPresenter: MyAddressPresenter? = null
    override fun getContentResId(): Int = R.layout.activity_my_address

    override fun initView() {
        back_iv.setOnClickListener { finish() }

        setToolBar()
        StatusBarUtil.setLightMode(mContext)

        mPresenter = MyAddressPresenter().apply {
            attachView(this@MyAddressActivity)
        }
        mPresenter?.getAddressList()

        add.setOnClickListener {
            val intent = Intent(mContext, AddAddressActivity::class.java).apply {
                putExtra("title", "新增地址")
            }
            startActivityForResult(intent, 100)
        }
    }

    override fun addressSuccess(addresses: ArrayList<AddressInfo>?) {
        // The callback given to AddressAdapter opens the editor in edit mode with the address it
        // receives.
        val adapter = AddressAdapter(addresses) {
            val intent = Intent(mContext, AddAddressActivity::class.java).apply {
                putExtra("title", "修改地址")
                putExtra("m_data", it)
            }
            startActivityForResult(intent, 101)
        }
        // Opened for picking an address: return the tapped item to the caller
        if (intent.hasExtra("m_data")) {
            adapter.setOnItemClickListener { _, _, position ->
                val intent = Intent().apply {
                    putExtra("m_data", adapter.getItem(position))
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        recycle_view.layoutManager = LinearLayoutManager(mContext)
        recycle_view.adapter = adapter
        adapter.emptyView = View.inflate(mContext, R.layout.no_record_layout, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled returns leave the list as it is; the request code is not checked, so adding
        // (100) and editing (101) both trigger a reload.
        if (resultCode == Activity.RESULT_OK) {
            mPresenter?.getAddressList()
        }
    }
}
