package com.telrorex.hhcx.model

import com.google.gson.annotations.SerializedName

/**
 * The property names keep their capitalised form, which must match the response keys.
 */
data class StsResponse(
    @SerializedName("AccessKeyId") val accessKeyId: String? = "",
    @SerializedName("AccessKeySecret") val accessKeySecret: String? = "",
    @SerializedName("SecurityToken") val securityToken: String? = ""
)
