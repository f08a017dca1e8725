/*
 * Shows the user's own posts in a two-column staggered grid, with pull-to-refresh and load-more
 * driven by MySnsPresenter. lastId is the paging cursor: it is empty for the first page and is
 * advanced by dataSuccess only when a full page arrives. refreshData resets the cursor and the
 * list before fetching again. Any child activity that returns RESULT_OK triggers a refresh.
 */
package com.telrorex.hhcx.activity.sns

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.sns.FriendListAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.sns.SnsInfo
import com.jaeger.library.StatusBarUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MySnsActivity : BaseMvpActivity<MySnsContract.View, MySnsPresenter>(),MySnsContract.View {

    private var mPresenter: MySnsPresenter? = null
    var mAdapter: FriendListAdapter? = null
    /**
     * An empty value marks the first page; finishRefresh also reads it to decide which indicator
     * to stop.
     */
    var lastId = ""
    /**
     * A response with fewer than this many items is treated as the last page.
     */
    var pageSize = 20
    override fun initView() {
        mPresenter = MySnsPresenter()
        mPresenter?.attachView(this)
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        StatusBarUtil.setLightMode(mContext)
        findViewById<ImageView>(R.id.release).setOnClickListener { startActivityForResult(Intent(mContext,SnsReleaseActivity::class.java),100) }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { refreshData() }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener { getData() }
        mAdapter = FriendListAdapter(arrayListOf())
        mAdapter?.setOnItemClickListener { _, _, position ->
            var intent = Intent(mContext,SnsDetailActivity::class.java)
            intent.putExtra("m_data",mAdapter?.getItem(position)?.bbs_subject_id)
            startActivityForResult(intent,101)
        }
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = mAdapter
        mAdapter?.setEmptyView(View.inflate(mContext,R.layout.no_record_layout,null))
        getData()
    }

    override fun getContentResId(): Int {
        return R.layout.activity_my_sns
    }

    private fun getData(){
        mPresenter?.getDataList(lastId,pageSize)
    }

    private fun refreshData(){
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        lastId = ""
        // The list is cleared before the request so the new first page does not append to stale
        // items.
        mAdapter?.replaceData(arrayListOf())
        getData()
    }

    override fun finishRefresh() {
        // dataSuccess calls this before it updates lastId, so the first page stops the refresh
        // spinner and later pages stop load-more.
        if (lastId == "")
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        else
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
    }

    override fun dataSuccess(list: ArrayList<SnsInfo>?) {
        finishRefresh()
        // For example, 12 items against a pageSize of 20 disables load-more and leaves lastId
        // unchanged.
        if (list.isNullOrEmpty() || list!!.size < pageSize){
            //最后一页
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(true)
            // On a short or empty first page, the adapter is cleared so the empty view can show
            // before addData appends the items.
            if (lastId == ""){
                mAdapter?.replaceData(arrayListOf())
            }
        }else{
            // The next request starts after the id of the last post in this page; a null id resets
            // the cursor to the first page.
            lastId = list[list.size-1]?.bbs_subject_id?:""
        }
        mAdapter?.addData(list?: arrayListOf())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so a result from the release screen (100) or the detail
        // screen (101) both refresh the list.
        if (resultCode == Activity.RESULT_OK){
            refreshData()
        }
    }
}
