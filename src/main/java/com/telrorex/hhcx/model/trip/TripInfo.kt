/*
 * Holds one trip record as a data class whose fields are all nullable with defaults, so it can be
 * built with no arguments; passengers nest as TripPassengerInfo, while segment, aircraft and
 * after-sale types come from the user model.
 */
package com.telrorex.hhcx.model.trip

import com.telrorex.hhcx.model.user.AfterInfo
import com.telrorex.hhcx.model.user.OrderAirplaneInfo
import com.telrorex.hhcx.model.user.OrderSegmentInfo

/**
 * Most text defaults are empty, but plan_start_time and both terminal names default to "-", and
 * the two nested objects default to null.
 */
data class TripInfo(
    val order_id: String? = "",
    val flight_id: String? = "",
    val type: String? = "",
    val status: String? = "",
    val passenger: ArrayList<TripPassengerInfo>? = ArrayList(),
    val airline: String? = "",
    val departure_time: String? = "",
    val destination_time: String? = "",
    val segment_list: ArrayList<OrderSegmentInfo>? = ArrayList(),
    val time_to_departure: String? = "",
    val plan_start_time: String? = "-",
    val take_time: String? = "",
    val arrival_time: String? = "",
    val actual_time_departure: String? = "",
    val actual_time_destination: String? = "",
    val departure_terminal_name: String? = "-",
    val destination_terminal_name: String? = "-",
    val place_departure: String? = "",
    val place_destination: String? = "",
    val flight_duration: String? = "",
    val create_time: String? = "",
    val update_time: String? = "",
    val contact_name: String? = "",
    val extra_info: String? = "",
    val aircraftData: OrderAirplaneInfo? = null,
    val after_sale: AfterInfo? = null
)
