package com.telrorex.hhcx.model.user

/**
 * <pre>
 *     @desc   : 取消订单
 * </pre>
 */
data class CancelOrderResponse constructor(
    val need_confirm: Boolean? = false,
    val info: String? = ""
)
