/*
 * Lists goods of type "3" in a two-column grid with pull-to-refresh and load-more paging, and
 * closes itself when certain EventBus strings arrive. initView attaches a FashionTripPresenter and
 * asks for the first page. The presenter calls back into goodSuccess, which ends the refresh or
 * load indicator, advances pageNum only when a full page came back, and appends the items. A short
 * page marks the end of the data until the next pull-to-refresh resets it.
 */
package com.telrorex.hhcx.activity.good

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.home.AmazingTripAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.home.GoodInfo
import com.jaeger.library.StatusBarUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class FashionTripActivity : BaseMvpActivity<FashionTripContract.View, FashionTripPresenter>(), FashionTripContract.View {

    /**
     * pageSize is both the requested page length and the count a response must reach to be treated
     * as a full page.
     */
    var pageSize = 20
    var pageNum = 1
    var mAdapter: AmazingTripAdapter? = null
    private var mPresenter: FashionTripPresenter? = null


    override fun getContentResId(): Int {
        return R.layout.activity_fashion_trip
    }

    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        // The presenter must be created and attached before getData runs, or the safe call in
        // getData sends no request.
        mPresenter = FashionTripPresenter()
        mPresenter?.attachView(this)

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            refreshData()
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            getData()
        }

        mAdapter = AmazingTripAdapter(ArrayList())
        mAdapter?.setOnItemClickListener { _, _, position ->
            val intent = Intent(mContext, GoodDetailActivity::class.java)
            intent.putExtra("m_data", mAdapter?.getItem(position)?.goods_id)
            startActivity(intent)

        }
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = GridLayoutManager(mContext, 2)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = mAdapter
        mAdapter?.emptyView = View.inflate(mContext, R.layout.no_record_layout, null)
        getData()

    }

    private fun getData() {
        mPresenter?.getGoodList(pageNum, pageSize, "3")
    }


    private fun refreshData() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        pageNum = 1
        mAdapter?.replaceData(ArrayList())
        getData()
    }

    /**
     * pageNum is still the page just requested, because goodSuccess calls this before incrementing
     * it. For example, a first response of 20 ends the refresh and sets pageNum to 2, and a next
     * response of 7 ends load-more and leaves pageNum at 2.
     */
    override fun finishRefresh() {
        if (pageNum == 1) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        }
    }

    override fun goodSuccess(goods: ArrayList<GoodInfo>?) {
        finishRefresh()
        if (goods?.isNotEmpty() == true && goods.size >= pageSize) {
            pageNum++
        } else {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(true)
            // A short or empty first page clears the adapter before adding, so an empty result
            // shows the no_record_layout empty view.
            if (pageNum == 1) mAdapter?.replaceData(ArrayList())
        }
        mAdapter?.addData(goods ?: ArrayList())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str: String) {
        when (str) {
            "order_success" -> {
                finish()
            }

            "pay_filed" -> {
                finish()
            }
        }
    }

}
