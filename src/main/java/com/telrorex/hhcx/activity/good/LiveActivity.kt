/*
 * Shows a two-column staggered grid of goods that LivePresenter fetches page by page.
 * Pull-to-refresh starts again at page 1, and load-more asks for the next page. pageNum is the
 * shared state: refreshData resets it, getData sends it, and goodSuccess raises it only after a
 * full page. Tapping a good opens GoodDetailActivity with its goods_id. The screen closes itself
 * when an order_success or pay_filed string arrives through EventBus.
 */
package com.telrorex.hhcx.activity.good

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.good.GoodListAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.fragment.LiveContract
import com.telrorex.hhcx.fragment.LivePresenter
import com.telrorex.hhcx.model.home.GoodInfo
import com.jaeger.library.StatusBarUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class LiveActivity : BaseMvpActivity<LiveContract.View, LivePresenter?>(), LiveContract.View {
    var mAdapter: GoodListAdapter? = null
    private var mPresenter: LivePresenter? = null
    /**
     * pageSize is also the full-page threshold, so a reply with fewer items marks the list as
     * complete.
     */
    var pageSize = 20
    var pageNum = 1
    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        mPresenter = LivePresenter()
        mPresenter?.attachView(this)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { refreshData() }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener { getData() }
        mAdapter = GoodListAdapter(arrayListOf())
        mAdapter!!.setOnItemClickListener { _, _, position ->
            val intent = Intent(mContext,GoodDetailActivity::class.java)
            intent.putExtra("m_data", mAdapter?.getItem(position)?.goods_id)
            startActivity(intent)
        }
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = mAdapter
        mAdapter?.emptyView = View.inflate(mContext, R.layout.no_record_layout, null)
        getData()
    }

    private fun getData() {
        mPresenter?.getGoodList(pageNum, pageSize, "1")
    }

    private fun refreshData() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false) //恢复上拉状态
        // pageNum must be 1 before getData runs, so the request asks for the first page and
        // finishRefresh later ends the pull-down indicator rather than load-more.
        pageNum = 1
        mAdapter?.replaceData(arrayListOf())
        getData()
    }

    /**
     * 结束加载
     */
    override fun finishRefresh() {
        if (pageNum == 1) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        }
    }

    override fun goodSuccess(goods: ArrayList<GoodInfo>?) {
        //判断是否是下拉刷新还是上拉加载
        finishRefresh()
        // With pageSize 20, a first page of 20 items ends the refresh and moves pageNum to 2. A
        // second reply of 7 items then ends load-more, sets no-more-data and leaves pageNum at 2.
        // A null or empty first page clears the adapter so the empty view shows.
        if (goods!=null&&goods.isNotEmpty()&&goods.size >= pageSize) {
            pageNum++
        } else {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(true)//显示全部加载完成
            if (pageNum == 1) {
                mAdapter?.replaceData(arrayListOf())
            }
        }
        mAdapter?.addData(goods?:arrayListOf())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str: String) {
        if (str.equals("order_success",false)||str.equals("pay_filed",false)) {
            finish()
        }
    }

    override fun getContentResId(): Int {
        return R.layout.activity_live
    }
}
