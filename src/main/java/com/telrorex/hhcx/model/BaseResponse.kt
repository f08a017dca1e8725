/*
 * Generic wrapper that pairs a status code, message and server time with a typed result.
 */
package com.telrorex.hhcx.model

open class BaseResponse<out T>(
    val code: String? = "",
    val msg: String? = "",
    val result: T,
    val currentTime: String? = ""
)
