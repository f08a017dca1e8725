package com.telrorex.hhcx.model.user

/**
 * Member permission
 * */
data class MemberPermission(
    val view_flights: Boolean? = false,
    val order_flights: Boolean? = false,
    val order_shop: Boolean? = false,
    val order_travel: Boolean? = false
)
