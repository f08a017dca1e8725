/*
 * Shows the comments of one post, whose id comes from the "m_data" extra, in a paged list that can
 * be refreshed. initView connects the adapter callbacks and the send button to the presenter. The
 * presenter answers through commentListSuccess, commentSuccess, deleteSuccess and finishRefresh.
 * Pages are fetched with lastId as a cursor, and refreshData resets it to "" to start over.
 * commentIndex is shared state: each action that later needs a row (reply, send, delete) sets it
 * before calling the presenter, and the matching callback reads it to place or change that row.
 */
package com.telrorex.hhcx.activity.sns

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.LinearLayoutManager

import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.sns.CommentListAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.sns.SnsCommentInfo
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.UserManager

import kotlinx.android.synthetic.main.activity_comment_list.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class CommentListActivity : BaseMvpActivity<CommentListContract.View, CommentListPresenter>(), CommentListContract.View {
    private var mId = ""//帖子id

    /**
     * A page shorter than this size makes commentListSuccess stop loading more.
     */
    private var pageSize = 20
    private var lastId = ""//最后一条ID
    var mAdapter: CommentListAdapter? = null
    var addCommentIndex = 0//添加评论的参数角标
    var commentIndex = 0//评论列表的角标


    override fun getContentResId() = R.layout.activity_comment_list

    /**
     * This stays null until initView runs, and the safe calls make every request a no-op before
     * then.
     */
    private var mPresenter: CommentListPresenter? = null
    override fun initView() {
        mPresenter = CommentListPresenter()
        mPresenter?.attachView(this)
        setToolBar()
        close.setOnClickListener { finish() }
        if (intent.hasExtra("m_data")) {
            mId = intent.getStringExtra("m_data")?:""
        }
        refresh_layout.setOnRefreshListener { refreshData() }
        refresh_layout.setOnLoadMoreListener { getData() }
        // If several rows share the id, findLast picks the last one, and that whole comment object
        // is passed to the sub-comment screen.
        mAdapter = CommentListAdapter(arrayListOf(), onAllCommentClick = {
            val snsCommentInfo = mAdapter?.data?.findLast { t -> t.bbs_comment_id==it }
            val intent = Intent(mContext,SubCommentListActivity::class.java)
            intent.putExtra("m_data",snsCommentInfo)
            startActivity(intent)
        }, onLikeCommentClick = {
            if (!QuickClickUtils.isFastClick()) {
                // The row's liked flag flips at once, without waiting for the server. Only an
                // explicit false counts as not liked, so true or null takes the unlike branch.
                if (it.liked == false) {
                    // Liking your own comment is refused locally with a toast, and no request is
                    // sent.
                    if (UserManager.getUserId() == it.user_id) {
                        ToastUtil.showShort("不可以给自己发布的内容点赞")
                    } else {
                        mPresenter?.doLike(it.bbs_comment_id ?: "")
                        it.liked = it.liked?.not()
                        mAdapter?.notifyDataSetChanged()
                    }
                } else {
                    mPresenter?.doUnLike(it.bbs_comment_id ?: "")
                    it.liked = it.liked?.not()
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }, onCommentClick = {
            commentIndex = it+1
            val intent = Intent(mContext,AddCommentActivity::class.java)
            intent.putExtra("m_data",StringBuilder().append("回复\r").append(mAdapter?.getItem(it)?.nickname).toString())
            startActivityForResult(intent,100)
        }, onMoreClick = { i->
            val ss = arrayOf("删除", "复制")
            val adapter: ArrayAdapter<String?> = ArrayAdapter<String?>(this, android.R.layout.simple_list_item_1, ss)
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setAdapter(adapter, DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    // Delete stores commentIndex now, because deleteSuccess carries no position
                    // and reads it to update the row.
                    0-> {
                        commentIndex=i
                        val builder = AlertDialog.Builder(mContext)
                        builder.setMessage("确认删除？")
                        builder.setPositiveButton(this.getString(R.string.confirm)) { dialog, which ->
                            mPresenter?.deleteComment(mAdapter?.getItem(i)?.bbs_comment_id?:"")
                        }
                        builder.setNegativeButton(this.getString(R.string.cancel), null)
                        builder.show()
                    }
                    // Copy puts the row's text on the clipboard as plain text.
                    1->{
                        val clipboard: ClipboardManager = this.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val clip: ClipData = ClipData.newPlainText("Label", mAdapter?.getItem(i)?.content)
                        clipboard.setPrimaryClip(clip)
                        ToastUtil.showLong("复制成功");
                    }
                }}
            )
            builder.show()
        })
        recycle_view.layoutManager = LinearLayoutManager(mContext)
        recycle_view.adapter = mAdapter
        // The adapter shows this view while the list has no rows.
        val view = View.inflate(mContext, R.layout.no_record_layout, null)
        mAdapter?.emptyView = view
        // Loads the first page, because lastId is still empty.
        getData()
        release.setOnClickListener {
            if(QuickClickUtils.isFastClick())return@setOnClickListener
            // Empty text is rejected before any request, but text made only of spaces passes.
            if (comment_et.getText().toString().isEmpty()) {
                ToastUtil.showShort("请输入评论内容")
                return@setOnClickListener
            }
            val imm = mContext.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mContext.window.decorView.windowToken, 0) //强制隐藏键盘
            // Index 0 makes commentSuccess insert the new comment at the head of the list, and
            // reply_to_id "0" marks it as top-level rather than a reply.
            commentIndex = 0
            mPresenter?.addComment(comment_et.getText().toString(), mId, "0")
        }

    }

    private fun getData() {
        mPresenter?.getCommentList(mId, pageSize, lastId)
    }

    private fun refreshData() {
        // Order matters here: lastId must be "" before getData, so the first page is requested and
        // finishRefresh closes the refresh indicator rather than load-more.
        refresh_layout.setNoMoreData(false)
        lastId = ""
        mAdapter?.replaceData(arrayListOf())
        getData()
    }

    override fun commentSuccess(it: SnsCommentInfo) {
        comment_et.setText("")
        // commentIndex sets the position: 0 for a sent comment, or the row just below the comment
        // being replied to.
        mAdapter?.data?.add(commentIndex,it)
        val size = mAdapter?.data?.size ?: 0
        // The new row is notified as inserted (a first comment takes the empty view's place, so the
        // list is redrawn); the whole range is then rebound, since a row's "all replies" link
        // depends on the row after it.
        if (size == 1) mAdapter?.notifyDataSetChanged() else mAdapter?.notifyItemInserted(commentIndex)
        mAdapter?.notifyItemRangeChanged(0,size)
    }

    override fun finishRefresh() {
        // lastId still holds the cursor of the request just answered, because commentListSuccess
        // calls this before updating it, so "" means a refresh.
        if (lastId == "") {
            refresh_layout.finishRefresh()
        } else {
            refresh_layout.finishLoadMore()
        }
    }

    override fun commentListSuccess(it: ArrayList<SnsCommentInfo>?) {
        finishRefresh()
        // A short page (for example 12 rows of 20) or no rows means the end. On the first page the
        // list is also cleared, so the empty view shows.
        if (it.isNullOrEmpty() || it.size < pageSize) {
            refresh_layout.setNoMoreData(true)
            if (lastId == "") mAdapter?.replaceData(arrayListOf())
        } else {
            // The cursor for the next page is the last item's bbs_comment_id.
            lastId = it[it.size - 1].bbs_comment_id ?: ""
        }
        val list1 = arrayListOf<SnsCommentInfo>()
        val list2 = arrayListOf<SnsCommentInfo>()
        it?.forEach {
            // root_id "0" marks a top-level comment, and other rows are replies holding their
            // root's id.
            if(it.root_id=="0"){
                list1.add(it)
            }else{
                list2.add(it)
            }
        }
        // Each reply in this page takes its root's reply_num, so a root with reply_num 5 gives 5
        // to its replies here. Replies whose root is not in this page keep their own value.
        list1.forEach { root ->
            val s = root.bbs_comment_id
            list2.forEach{
                if(it.root_id==s){
                    it.reply_num=root.reply_num
                }
            }
        }
        // Rows are appended, so a refresh depends on refreshData having emptied the adapter first.
        mAdapter?.addData(it ?: arrayListOf())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==100&&resultCode== RESULT_OK){
            // onCommentClick stored the tapped row's position plus one, so commentIndex-1 is the
            // comment being replied to, and commentSuccess inserts the reply just below it. With
            // no result data, nothing is sent.
            if(data!=null)mPresenter?.addComment(data.getStringExtra("m_data")?:"",mId,mAdapter?.getItem(commentIndex-1)?.bbs_comment_id?:"")
        }
    }

    override fun deleteSuccess() {
        ToastUtil.showShort("删除成功")
        val itemData = mAdapter?.getItem(commentIndex)
        // A deleted root stays in place as a placeholder with status "-1", while a deleted reply
        // is removed from the list.
        if(itemData?.root_id=="0"){
            mAdapter?.getItem(commentIndex)?.content="该评论已经被删除"
            mAdapter?.getItem(commentIndex)?.status="-1"
            mAdapter?.notifyItemChanged(commentIndex)
        }else{
            mAdapter?.remove(commentIndex)
        }

    }

    /**
     * Runs on the main thread for any posted String, and only "comment_success" reloads from the
     * first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str:String){
        if(str=="comment_success"){
            refreshData()
        }
    }
}
