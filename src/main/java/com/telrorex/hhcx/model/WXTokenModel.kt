package com.telrorex.hhcx.model

/**
 * WeChat sns/oauth2/access_token response; every field is null or empty when the key is absent
 * (an error reply carries errcode/errmsg instead).
 */
data class WXTokenModel(
    val access_token: String? = "",
    val expires_in: Int? = 0,
    val refresh_token: String? = "",
    val openid: String? = "",
    val scope: String? = "",
    val unionid: String? = ""
)
