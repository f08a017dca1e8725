package com.telrorex.hhcx.model.flight

/**查询是否能包机航班*/
data class CanOrderFlightResponse(
    val total_num: Int=0
)
