/*
 * Shows one comment, passed in as a parcelable under the "m_data" extra, as a header above a paged
 * list of its replies. It lets the user like, reply to, delete or copy either the header or any
 * reply. Each data request goes through the SubCommentListPresenter attached in initView, which
 * reports back through the View callbacks below. Two fields carry state across those asynchronous
 * round trips: lastId is the paging cursor, and commentIndex records which row an action targets,
 * so it must be set before the call or dialog whose result reads it. Likes change the screen at
 * once, while added and deleted comments change the list only after the presenter confirms them.
 */
package com.telrorex.hhcx.activity.sns

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.sns.CommentListAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.sns.SnsCommentInfo
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.UserManager
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class SubCommentListActivity : BaseMvpActivity<SubCommentListContract.View, SubCommentListPresenter>(),
    SubCommentListContract.View {
    /**
     * Own presenter instance, created and attached in initView; until then every ?. call on it
     * does nothing.
     */
    private var mPresenter: SubCommentListPresenter? = null
    private var mCommentInfo: SnsCommentInfo? = null
    /**
     * Number of replies requested per page; a page shorter than this is taken as the last one.
     */
    private var pageSize: Int = 20
    /**
     * Paging cursor: the id of the last reply of the most recent full page. Empty means the next
     * request is for the first page, which finishRefresh also relies on.
     */
    var lastId: String = ""

    // Where a new reply is inserted or which list item is removed; -1 means the parent comment itself
    var commentIndex: Int = 0

    var mAdapter: CommentListAdapter? = null

    override fun getContentResId(): Int {
        return R.layout.activity_sub_comment_list
    }

    /**
     * Builds the header from the passed comment, wires the click handlers and the adapter, then
     * loads the first page.
     */
    override fun initView() {
        mPresenter = SubCommentListPresenter()
        mPresenter!!.attachView(this)

        setToolBar()
        findViewById<ImageView>(R.id.close).setOnClickListener { finish() }

        // Without this extra mCommentInfo stays null, and the ids sent to the presenter fall back
        // to empty strings.
        if (intent.hasExtra("m_data")) {
            mCommentInfo = intent.getParcelableExtra("m_data")
        }

        ImageUtil.displayImage(findViewById<RoundedImageView>(R.id.avatar), AppConfig.ImgHostUrl + mCommentInfo?.head_img, 0)
        findViewById<TextView>(R.id.name).text = mCommentInfo?.nickname
        findViewById<TextView>(R.id.content).text = mCommentInfo?.content

        // A status of "-1" marks a deleted comment, as deleteSuccess sets it: its text is greyed,
        // and the next lines hide the like group and the more button.
        findViewById<TextView>(R.id.content).setTextColor(ContextCompat.getColor(mContext, if(mCommentInfo?.status == "-1") R.color.color_AAAABB else R.color.color_14151A))
        findViewById<TextView>(R.id.time).text = mCommentInfo?.create_time

        findViewById<Group>(R.id.like_group).visibility =
            if (mCommentInfo?.status == "-1") View.GONE else View.VISIBLE

        // The more menu is offered only on a comment that is not deleted and was written by the
        // current user.
        findViewById<ImageView>(R.id.more).visibility = if (mCommentInfo?.status == "-1" || mCommentInfo?.user_id != UserManager.getUserId()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.comment_num).text = "回复" + mCommentInfo?.reply_num.toString()
        findViewById<ImageView>(R.id.like).setImageResource(if (mCommentInfo?.liked == true) R.mipmap.like_true else R.mipmap.like_false)


        // Like is optimistic: the icon and the liked flag flip immediately, before the presenter
        // reports anything, and a quick second tap is ignored.
        findViewById<ImageView>(R.id.like).setOnClickListener {
            if (QuickClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // Liking one's own comment is refused with a toast. A null liked flag takes the unlike
            // branch and stays null after the toggle below.
            if (mCommentInfo?.liked == false) {
                if (UserManager.getUserId() == mCommentInfo?.user_id) {
                    ToastUtil.showShort("不可以给自己发布的内容点赞")
                    return@setOnClickListener
                }
                mPresenter?.doLike(mCommentInfo?.bbs_comment_id ?: "")
                findViewById<ImageView>(R.id.like).setImageResource(R.mipmap.like_true)
            } else {
                mPresenter?.doUnLike(mCommentInfo?.bbs_comment_id ?: "")
                findViewById<ImageView>(R.id.like).setImageResource(R.mipmap.like_false)
            }
            mCommentInfo?.liked = mCommentInfo?.liked?.not()
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { refreshData() }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener { getData() }

        // The adapter callbacks, in order, are: an empty one, like on a reply item, reply to the
        // reply at a position, and the delete/copy menu for the reply at a position.
        mAdapter = CommentListAdapter(ArrayList(), true,
            { },
            {
                if (QuickClickUtils.isFastClick()) {
                    return@CommentListAdapter
                }
                // Same optimistic toggle as on the header; the whole list is redrawn to show the
                // new icon.
                if (it.liked == false) {
                    if (UserManager.getUserId() == it.user_id) {
                        ToastUtil.showShort("不可以给自己发布的内容点赞")
                        return@CommentListAdapter
                    }
                    mPresenter?.doLike(it.bbs_comment_id ?: "")
                } else {
                    mPresenter?.doUnLike(it.bbs_comment_id ?: "")
                }
                it.liked = it.liked?.not()
                mAdapter?.notifyDataSetChanged()

            },
            {
                // Stored one past the position so that 0 stays reserved for the parent. Replying
                // to the item at position 2 stores 3; onActivityResult then answers getItem(2),
                // and commentSuccess inserts the new reply at 3, directly below it.
                commentIndex = it + 1
                // Request code 100 is the one onActivityResult checks; the extra carries a prompt
                // built from the item's nickname.
                startActivityForResult(Intent(mContext, AddCommentActivity::class.java).putExtra("m_data", "回复\r${mAdapter?.getItem(it)?.nickname}"), 100)

            },
            {
                var itemList = arrayOf("删除", "复制")
                val spinnerAdapter =
                    ArrayAdapter(this, android.R.layout.simple_list_item_1, itemList)
                AlertDialog.Builder(this).setAdapter(
                    spinnerAdapter
                ) { _, pos: Int ->
                    when (pos) {
                        0 -> {//删除
                            // Set as soon as delete is picked, before confirmation, so
                            // deleteSuccess removes this row instead of marking the header
                            // deleted.
                            commentIndex = it
                            val builder = AlertDialog.Builder(mContext)
                            builder.setMessage("确认删除？")
                            builder.setPositiveButton(
                                getString(R.string.confirm)
                            ) { _, _ ->
                                mPresenter?.deleteComment(mAdapter?.getItem(it)?.bbs_comment_id ?: "")
                            }
                            builder.setNegativeButton(
                                getString(R.string.cancel), null
                            )
                            builder.show()
                        }
                        1 -> {//复制
                            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                            val clip =
                                ClipData.newPlainText("Label", mAdapter?.getItem(it)?.content)
                            clipboard.setPrimaryClip(clip)
                            ToastUtil.showLong("复制成功")
                        }
                    }
                }.show()
            })
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = mAdapter

        // The adapter shows this while it holds no rows, for example after a first page that came
        // back empty.
        val noRecordView = View.inflate(mContext, R.layout.no_record_layout, null)
        mAdapter?.setEmptyView(noRecordView)

        // Runs with lastId still empty, so the first page is requested.
        getData()


        findViewById<TextView>(R.id.release).setOnClickListener {

            if (QuickClickUtils.isFastClick()) {
                return@setOnClickListener
            }

            // Only a truly empty field is refused; text made only of whitespace is sent.
            if (findViewById<AppCompatEditText>(R.id.comment_et).text.toString().isEmpty()) {
                ToastUtil.showShort("请输入评论内容")
                return@setOnClickListener
            }

            val imm = mContext.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mContext.window.decorView.windowToken, 0)

            // Index 0 makes commentSuccess put the new reply at the top of the list.
            commentIndex = 0
            mPresenter?.addComment(
                findViewById<AppCompatEditText>(R.id.comment_et).text.toString(),
                mCommentInfo?.bbs_subject_id ?: "",
                mCommentInfo?.bbs_comment_id ?: ""
            )
        }

        // Replies to the parent through the separate input screen; index 0 makes onActivityResult
        // send the reply against the parent's id.
        findViewById<ImageView>(R.id.comment).setOnClickListener {
            commentIndex = 0
            startActivityForResult(
                Intent(
                    mContext,
                    AddCommentActivity::class.java
                ).putExtra("m_data", "回复\r${mCommentInfo?.nickname}"), 100
            )
        }

        findViewById<ImageView>(R.id.more).setOnClickListener {
            var itemList = arrayOf("删除", "复制")
            val spinnerAdapter =
                ArrayAdapter(this, android.R.layout.simple_list_item_1, itemList)
            AlertDialog.Builder(this).setAdapter(
                spinnerAdapter
            ) { _, pos: Int ->
                when (pos) {
                    0 -> {//删除
                        val builder = AlertDialog.Builder(mContext)
                        builder.setMessage("确认删除？")
                        // -1 is set only once the user confirms, telling deleteSuccess to mark the
                        // header deleted instead of removing a list row.
                        builder.setPositiveButton(
                            getString(R.string.confirm)
                        ) { _, _ ->
                            commentIndex = -1
                            mPresenter?.deleteComment(mCommentInfo?.bbs_comment_id ?: "")
                        }
                        builder.setNegativeButton(
                            getString(R.string.cancel), null
                        )
                        builder.show()
                    }
                    1 -> {//复制
                        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val clip =
                            ClipData.newPlainText("Label", mCommentInfo?.content)
                        clipboard.setPrimaryClip(clip)
                        ToastUtil.showLong("复制成功")
                    }
                }
            }.show()
        }

    }

    /**
     * Requests one page of replies to the parent, starting after the reply whose id is lastId.
     */
    private fun getData() {
        mPresenter?.getCommentList(
            mCommentInfo?.bbs_subject_id.orEmpty(),
            mCommentInfo?.bbs_comment_id.orEmpty(),
            pageSize,
            lastId
        )
    }

    /**
     * Re-enables load-more, resets the cursor and empties the list before fetching page one again.
     * Because lastId is then empty, finishRefresh stops the pull-to-refresh indicator rather than
     * the load-more one.
     */
    private fun refreshData() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        lastId = ""
        mAdapter?.replaceData(ArrayList())
        getData()
    }

    override fun finishRefresh() {
        // An empty cursor means the request was for the first page, so the refresh indicator is
        // the one running.
        if (lastId == "") {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        }
    }

    override fun commentListSuccess(list: ArrayList<SnsCommentInfo>?) {
        // Called before lastId changes, so the cursor still tells which indicator belongs to this
        // request.
        finishRefresh()
        // A short or empty page ends paging. With pageSize 20, a full page of 20 sets lastId to
        // the 20th reply's id for the next load-more; a later page of 7 stops load-more and leaves
        // lastId as it was.
        if (list.isNullOrEmpty() || list.size < pageSize) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(true)
            if (lastId == "") {
                // On the first page the list is cleared first, so the new rows are the only ones
                // shown.
                mAdapter?.replaceData(ArrayList())
            }
        } else {
            lastId = list[list.size - 1].bbs_comment_id.orEmpty()
        }

        // A null list adds nothing, and an empty one leaves the empty view showing.
        mAdapter?.addData(list ?: ArrayList())
    }

    override fun deleteSuccess() {
        ToastUtil.showShort("删除成功")
        // The parent stays on screen but is shown as deleted. Status and content are overwritten
        // locally and the header rules from initView are applied again, which hides the like group
        // and the more button.
        if (commentIndex == -1) {
            mCommentInfo?.status = "-1"
            mCommentInfo?.content = "该评论已经被删除"
            findViewById<TextView>(R.id.content).text = mCommentInfo?.content
            findViewById<TextView>(R.id.content).setTextColor(ContextCompat.getColor(mContext, if(mCommentInfo?.status == "-1") R.color.color_AAAABB else R.color.color_14151A))
            findViewById<TextView>(R.id.time).text = mCommentInfo?.create_time

            findViewById<Group>(R.id.like_group).visibility =
                if (mCommentInfo?.status == "-1") View.GONE else View.VISIBLE

            findViewById<ImageView>(R.id.more).visibility = if (mCommentInfo?.status == "-1" || mCommentInfo?.user_id != UserManager.getUserId()) View.GONE else View.VISIBLE
        } else {
            // Here commentIndex is the adapter position picked in the reply menu.
            mAdapter?.remove(commentIndex)
        }
        // Posts the same string event as after a new comment, on the default EventBus, for any
        // subscribers.
        EventBus.getDefault().post("comment_success")
    }

    override fun commentSuccess(comment: SnsCommentInfo?) {
        // Clears the inline input field, whether the text came from it or from the reply screen.
        findViewById<AppCompatEditText>(R.id.comment_et).setText("")
        // The list is only changed locally, not reloaded. A reply to the parent (index 0) lands at
        // the top, and a reply to item n lands right after it. The new row is notified as inserted
        // (a first reply takes the empty view's place, so the list is redrawn), and the range
        // notify then rebinds the whole list.
        mAdapter?.data?.add(commentIndex, comment)
        if (mAdapter?.data?.size == 1) mAdapter?.notifyDataSetChanged() else mAdapter?.notifyItemInserted(commentIndex)
        mAdapter?.notifyItemRangeChanged(0, mAdapter?.data?.size ?: 0)
        EventBus.getDefault().post("comment_success")
    }

    /**
     * Only a successful result with data from the reply screen (request 100) is handled; its
     * "m_data" extra is the reply text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // 0 means a reply to the parent; otherwise commentIndex is one past the position of
            // the reply being answered, as the reply callback stored it.
            if (commentIndex == 0) {
                mPresenter?.addComment(
                    data.getStringExtra("m_data") ?: "",
                    mCommentInfo?.bbs_subject_id ?: "",
                    mCommentInfo?.bbs_comment_id ?: ""
                )
            } else {
                mPresenter?.addComment(
                    data.getStringExtra("m_data") ?: "",
                    mCommentInfo?.bbs_subject_id ?: "",
                    mAdapter?.getItem(commentIndex - 1)?.bbs_comment_id ?: ""
                )
            }
        }
    }
}
