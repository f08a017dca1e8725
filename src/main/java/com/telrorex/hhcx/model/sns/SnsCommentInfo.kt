package com.telrorex.hhcx.model.sns

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A comment on a post. root_id "0" marks a top-level comment, reply_to_user_id "0" a reply to the
 * root itself, status "-1" a deleted comment.
 */
@Parcelize
data class SnsCommentInfo(
    val bbs_comment_id: String? = "",
    val bbs_subject_id: String? = "",
    val root_id: String? = "",
    val user_id: String? = "",
    val nickname: String? = "",
    val head_img: String? = "",
    var content: String? = "",
    val create_time: String? = "",
    val reply_to_user_id: String? = "",
    val reply_to_nickname: String? = "",
    var status: String? = "",
    var liked: Boolean? = false,
    var reply_num: Int = 0
) : Parcelable
