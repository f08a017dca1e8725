package com.telrorex.hhcx.model.flight

/**
 *
 代码：CAN
 城市：广州
 机场：白云国际机场
 国家：中国
 */
data class AirportInfo(
    val airport_id: String?="",
    val city: String?="",
    val code: String?="",
    val country: String?="",
    val name: String?=""
)
