package com.telrorex.hhcx.model.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The user's review of an order: star is 1–5.
 */
@Parcelize
data class CommentInfo(
    val star: Int = 0,
    val content: String? = ""
) : Parcelable
