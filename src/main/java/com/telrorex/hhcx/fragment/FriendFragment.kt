/*
 * Shows a two-column staggered feed of posts and opens screens to publish a post or to view one.
 * Pages are fetched by cursor: the fragment passes lastId and pageSize to its presenter, which
 * calls back dataSuccess or finishRefresh. An empty cursor marks a load from the start, and it
 * also picks which indicator stops. The presenter is attached in initView and detached in
 * onDestroyView.
 */
package com.telrorex.hhcx.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.sns.SnsDetailActivity
import com.telrorex.hhcx.activity.sns.SnsReleaseActivity
import com.telrorex.hhcx.adapter.sns.FriendListAdapter
import com.telrorex.hhcx.base.BaseMvpFragment
import com.telrorex.hhcx.model.sns.SnsInfo
import com.telrorex.hhcx.utils.UserManager
import kotlinx.android.synthetic.main.fragment_friend.*

class FriendFragment : BaseMvpFragment<FriendContract.View, FriendPresenter>() ,
    FriendContract.View{

    private var mPresenter:FriendPresenter? = null
    var mAdapter:FriendListAdapter? = null
    var pageSize = 20
    // Cursor for the next page. It holds the id of the last item received, and it is empty before
    // the first page and after a refresh.
    var lastId = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_friend, container, false)
    }

    override fun initView() {
        mPresenter = FriendPresenter().apply {
            attachView(this@FriendFragment)
        }

        release.setOnClickListener {
            if (!UserManager.isLogin()){
                Login()
                return@setOnClickListener
            }
            // Request code 100. A RESULT_OK from this screen reloads the feed in onActivityResult.
            startActivityForResult(Intent(mContext, SnsReleaseActivity::class.java), 100)
        }

        refresh_layout.setOnRefreshListener {
            refreshData()
        }

        refresh_layout.setOnLoadMoreListener {
            getData()
        }

        mAdapter = FriendListAdapter(arrayListOf()).apply {
            setOnItemClickListener { _, _, position ->
                val intent = Intent(mContext, SnsDetailActivity::class.java)
                intent.putExtra("m_data", mAdapter?.getItem(position)?.bbs_subject_id)
                startActivityForResult(intent, 101)
            }
        }

        recycle_view.layoutManager =  StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        recycle_view.adapter = mAdapter

        val view = View.inflate(mContext, R.layout.no_record_layout, null)
        mAdapter?.setEmptyView(view)
        getData()
    }

    private fun getData(){
        mPresenter?.getDataList(lastId, pageSize)
    }

    private fun refreshData(){
        // Clears the no-more flag and the list before the request, so the first page is shown
        // alone and further pages can load again.
        refresh_layout.setNoMoreData(false)
        lastId = ""
        mAdapter?.replaceData(arrayListOf())
        getData()
    }

    override fun finishRefresh() {
        // This relies on dataSuccess calling it before the cursor moves. An empty cursor means a
        // first-page load, so the refresh indicator stops rather than load-more.
        if (lastId == ""){
            refresh_layout.finishRefresh()

        }else{
            refresh_layout.finishLoadMore()
        }
    }

    override fun dataSuccess(list:ArrayList<SnsInfo>?) {
        finishRefresh()
        // A page shorter than pageSize, for example 7 items of 20, is the last one. Load-more is
        // turned off and the cursor stays where it is. On a first page the list is also cleared
        // before the items are added.
        if (list.isNullOrEmpty() || list.size < pageSize){
            refresh_layout.setNoMoreData(true)
            if (lastId == "") mAdapter?.replaceData(arrayListOf())
        }else{
            lastId = list[list.size-1].bbs_subject_id?.toString() ?: ""
        }

        mAdapter?.addData(list?: arrayListOf())
    }

    override fun onDestroyView() {
        // The view's presenter lets go of it, so a page that arrives later touches no views that
        // are gone; a new view gets a new presenter in initView.
        mPresenter?.detachView()
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the publish (100) and detail (101) screens return here, and any RESULT_OK reloads
        // from the start whatever the request code.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            refreshData()
        }
    }
}
