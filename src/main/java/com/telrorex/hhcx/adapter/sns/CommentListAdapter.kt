/*
 * Binds each SnsCommentInfo to an item_comment_list row and passes taps back through the
 * constructor callbacks. The list is flat: a root_id of "0" marks a top-level comment, and any
 * other value marks a reply, which gets the sub_view marker. A status of "-1" greys the text and
 * hides the like group and the more button. Callbacks get the item or the row position, so the
 * caller owns the data and any change to it.
 */
package com.telrorex.hhcx.adapter.sns

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.sns.SnsCommentInfo
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.UserManager

/**
 * When sub is true, the sub_view marker and the all_comment link stay hidden for every row.
 */
class CommentListAdapter(data: ArrayList<SnsCommentInfo>?, private val sub: Boolean? = false, val onAllCommentClick: (root_id: String) -> Unit, val onLikeCommentClick: (SnsCommentInfo) -> Unit, val onCommentClick: (Int) -> Unit, val onMoreClick: (Int) -> Unit)
    : BaseQuickAdapter<SnsCommentInfo, BaseViewHolder>(R.layout.item_comment_list, data) {
    override fun convert(helper: BaseViewHolder, item: SnsCommentInfo) {
        ImageUtil.displayImage(helper.itemView.findViewById(R.id.avatar), AppConfig.ImgHostUrl + item.head_img, 100)
        helper.itemView.findViewById<TextView>(R.id.name).text = item.nickname
        helper.itemView.findViewById<TextView>(R.id.reply_to).text = item.reply_to_nickname
        // A reply_to_user_id of "0" means there is no reply target, so the name is hidden.
        helper.itemView.findViewById<TextView>(R.id.reply_to).visibility = if (item.reply_to_user_id == "0") View.GONE else View.VISIBLE
        helper.itemView.findViewById<TextView>(R.id.content).text = item.content
        helper.itemView.findViewById<TextView>(R.id.content).setTextColor(ContextCompat.getColor(mContext, if (item.status == "-1") R.color.color_AAAABB else R.color.color_14151A))
        helper.itemView.findViewById<TextView>(R.id.time).text = item.create_time
        helper.itemView.findViewById<TextView>(R.id.all_comment).text = "查看全部${item.reply_num}条回复"
        // The "all replies" link is shown only after the last reply of a thread, i.e. when the next item starts a new root comment
        if (helper.absoluteAdapterPosition == data.size - 1) {
            // The last row has no next item to check, so the link depends only on the count; for
            // example, a reply_num of 5 with sub false shows it.
            helper.itemView.findViewById<TextView>(R.id.all_comment).visibility = if (item.reply_num > 2 && sub == false) View.VISIBLE else View.GONE
        } else {
            // This reads the next item, so a reply_num of 3 followed by a row whose root_id is "0"
            // shows the link, and the same count followed by another reply hides it.
            helper.itemView.findViewById<TextView>(R.id.all_comment).visibility = if (item.reply_num > 2 && data[helper.absoluteAdapterPosition + 1].root_id == "0" && sub == false) View.VISIBLE else View.GONE
        }
        helper.itemView.findViewById<Group>(R.id.like_group).visibility = if (item.status == "-1") View.GONE else View.VISIBLE
        // The more button appears only on the current user's own comments, matched by comparing
        // user_id with UserManager.getUserId(), and never when status is "-1".
        helper.itemView.findViewById<ImageView>(R.id.more).visibility = if (item.status != "-1" && item.user_id == UserManager.getUserId()) View.VISIBLE else View.GONE
        // Because liked is compared with true, a null value shows the unliked icon.
        helper.itemView.findViewById<ImageView>(R.id.like).setImageResource(if (item.liked == true) R.mipmap.like_true else R.mipmap.like_false)
        helper.itemView.findViewById<View>(R.id.sub_view).visibility = if (item.root_id != "0" && sub != true) View.VISIBLE else View.GONE

        helper.itemView.findViewById<TextView>(R.id.all_comment).setOnClickListener {
            // A null root_id is passed as an empty string.
            onAllCommentClick(item.root_id ?: "")
        }
        helper.itemView.findViewById<ImageView>(R.id.like).setOnClickListener {
            onLikeCommentClick(item)
        }
        helper.itemView.findViewById<ImageView>(R.id.comment).setOnClickListener {
            // The position is read when the tap happens, not when the row is bound, so it follows
            // later inserts and removals.
            onCommentClick(helper.absoluteAdapterPosition)
        }
        helper.itemView.findViewById<ImageView>(R.id.more).setOnClickListener {
            onMoreClick(helper.absoluteAdapterPosition)
        }
    }
}
