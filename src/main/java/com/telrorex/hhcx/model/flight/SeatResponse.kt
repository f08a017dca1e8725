package com.telrorex.hhcx.model.flight

/**
 * Seat map of one flight: the aircraft outline image with its pixel size, and the seats placed on it.
 */
data class SeatResponse(
    val aircraft_framework_image: String? = "",
    val aircraft_framework_image_w: Int? = 0,
    val aircraft_framework_image_h: Int? = 0,
    val seats: ArrayList<SeatInfo>? = arrayListOf()
)
