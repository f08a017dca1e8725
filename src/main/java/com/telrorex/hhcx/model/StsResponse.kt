/*
 * Holds an access key id, an access key secret and a security token, each a nullable string
 * defaulting to empty.
 */
package com.telrorex.hhcx.model

data class StsResponse(
    val AccessKeyId: String? = "",
    val AccessKeySecret: String? = "",
    val SecurityToken: String? = ""
)
