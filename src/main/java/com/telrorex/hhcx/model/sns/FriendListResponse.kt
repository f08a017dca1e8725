package com.telrorex.hhcx.model.sns

/**
 * One page of posts; data is null when absent, distinct from an empty page.
 */
data class FriendListResponse(
    val data: ArrayList<SnsInfo>? = null
)
