/*
 * Holds user_id, nickname, head_img, mobile and country_code, each defaulting to empty.
 */
package com.telrorex.hhcx.model.user

data class UserResponse(
    val user_id: String? = "",
    val nickname: String? = "",
    val head_img: String? = "",
    val mobile: String? = "",
    val country_code: String? = ""
)
