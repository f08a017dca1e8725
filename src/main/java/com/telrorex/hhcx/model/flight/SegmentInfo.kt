package com.telrorex.hhcx.model.flight

/**
 * One leg of a charter order's flight_plan; the field names are the JSON keys sent, and take_time
 * is the take-off date "yyyy-MM-dd".
 */
data class SegmentInfo(
    var departure_airport_id: String? = "",
    var destination_airport_id: String? = "",
    var take_time: String? = ""
)
