/*
 * Shows a paged list of requirements in a pull-to-refresh list, loading pages through
 * RequirementListPresenter and rendering them with RequirementListAdapter. initView attaches the
 * presenter and requests the first page. Pull-down calls refreshData, which resets to page 1 and
 * clears the list, while pull-up requests the current pageNum. The presenter answers through
 * dataSuccess or finishRefresh, both of which end whichever indicator is active, and pageNum only
 * advances after a full page arrives.
 */
package com.telrorex.hhcx.activity.flight

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.flight.RequirementListAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.RequirementInfo
import com.jaeger.library.StatusBarUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class RequirementListActivity : BaseMvpActivity<RequirementListContract.View, RequirementListPresenter>(), RequirementListContract.View {

    /**
     * A returned page shorter than pageSize is taken as the last one.
     */
    var pageSize = 20
    /**
     * The page to request next, counted from 1; finishRefresh also reads it to decide which
     * indicator to end.
     */
    var pageNum = 1
    var mAdapter :RequirementListAdapter? = null
    private var mPresenter : RequirementListPresenter? =null
    override fun getContentResId(): Int = R.layout.activity_requirement_list

    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)

        mPresenter = RequirementListPresenter()
        mPresenter!!.attachView(this)

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { refreshData() }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener { getData() }
        mAdapter = RequirementListAdapter(arrayListOf())
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = mAdapter

        mAdapter?.setEmptyView(View.inflate(mContext, R.layout.no_record_layout, null))
        getData()
    }
    private fun getData() {
        mPresenter?.getDataList(pageNum, pageSize)
    }
    private fun refreshData() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        pageNum = 1
        mAdapter?.replaceData(arrayListOf())
        getData()
    }
    override fun finishRefresh() {
        if (this.pageNum == 1)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        else
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
    }

    override fun dataSuccess(requirements: ArrayList<RequirementInfo>?) {
        finishRefresh()
        // Example with pageSize 20: 20 items on page 1 move pageNum to 2, and 7 items on page 2
        // then turn off load-more and leave pageNum at 2.
        if (requirements.isNullOrEmpty() || requirements.size < pageSize) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(true)
            if (pageNum == 1) mAdapter?.replaceData(arrayListOf())
        } else {
            pageNum++
        }
        mAdapter?.addData(requirements ?: arrayListOf())
    }
}
