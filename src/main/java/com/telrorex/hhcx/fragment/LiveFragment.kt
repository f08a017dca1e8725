/*
 * Shows goods of type "1" in a two-column staggered grid, with pull-to-refresh and load-more
 * paging. initView creates and attaches a LivePresenter and then requests page 1. goodSuccess
 * appends each page and advances pageNum only after a full page. Refresh resets pageNum,
 * re-enables load-more and clears the list before fetching. pageNum is the state these steps
 * share, and finishRefresh uses it to choose which indicator to stop.
 */
package com.telrorex.hhcx.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.good.GoodDetailActivity
import com.telrorex.hhcx.adapter.good.GoodListAdapter
import com.telrorex.hhcx.base.BaseMvpFragment
import com.telrorex.hhcx.model.home.GoodInfo
import kotlinx.android.synthetic.main.fragment_live.*

class LiveFragment : BaseMvpFragment<LiveContract.View, LivePresenter>(), LiveContract.View {

    // This is set only in initView, so getData does nothing before that point.
    private var mPresenter: LivePresenter? = null
    var mAdapter: GoodListAdapter? = null
    // pageSize is both the page length requested and the size that counts as a full page, which
    // decides whether more pages exist.
    var pageSize = 20
    var pageNum = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live, container, false)

    }

    override fun initView() {
        mPresenter = LivePresenter()
        mPresenter?.attachView(this)
        refresh_layout.setOnRefreshListener { refreshData() }
        refresh_layout.setOnLoadMoreListener { getData() }
        mAdapter = GoodListAdapter(ArrayList())
        recycle_view.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recycle_view.adapter = mAdapter
        val view = View.inflate(mContext, R.layout.no_record_layout, null)
        mAdapter?.emptyView = view
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(mContext, GoodDetailActivity::class.java)
            // Only the tapped item's goods_id is sent to GoodDetailActivity, under the key
            // "m_data".
            intent.putExtra("m_data", mAdapter?.getItem(position)?.goods_id)
            startActivity(intent)
        }
        getData()
    }

    private fun getData() {
        mPresenter?.getGoodList(pageNum, pageSize, "1")
    }

    private fun refreshData() {
        // This undoes the setNoMoreData(true) that goodSuccess sets after a short page, so loading
        // more works again.
        refresh_layout.setNoMoreData(false)
        pageNum = 1
        // The list is cleared before the fetch so that page 1 replaces the old items instead of
        // being appended to them.
        mAdapter?.replaceData(ArrayList())
        getData()
    }

    override fun finishRefresh() {
        if (pageNum == 1) {
            refresh_layout.finishRefresh()
        } else {
            refresh_layout.finishLoadMore()
        }
    }

    override fun goodSuccess(goods: ArrayList<GoodInfo>?) {
        finishRefresh()
        // For example, with pageSize 20, a reply of 20 items moves pageNum from 1 to 2 for the
        // next load-more. A reply of 12 items marks no more data and leaves pageNum unchanged.
        if (!goods.isNullOrEmpty() && goods.size >= pageSize) {
            ++pageNum
        } else {
            refresh_layout.setNoMoreData(true)
            if (pageNum == 1) {
                // On page 1, a short or empty reply clears the list before the append, so only
                // this reply's items remain. When none arrive, the empty view set in initView
                // shows.
                mAdapter?.replaceData(ArrayList())
            }
        }
        mAdapter?.addData(goods ?: ArrayList())
    }

    override fun onBackPressed(): Boolean {
        return false
    }


}
