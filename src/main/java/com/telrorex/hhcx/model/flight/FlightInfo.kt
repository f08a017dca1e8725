/*
 * Holds one flight's details as an immutable Parcelable value, so it can travel in a Bundle or an
 * Intent extra.
 */
package com.telrorex.hhcx.model.flight

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize builds the Parcel code from these constructor properties; each has a default, so
 * FlightInfo() needs no arguments, and the seat counts are strings except remainder_num.
 */
@Parcelize
data class FlightInfo (
    val flight_id: String? = "",
    val flight_type: String? = "",
    val aircraft_id: String? = "",
    val status: String? = "",
    val departure_airport_id: String? = "",
    val departure_terminal_name: String? = "",
    val departure_time: String? = "",
    val destination_airport_id: String? = "",
    val destination_terminal_name: String? = "",
    val destination_time: String? = "",
    val seat_num: String? = "",
    val use_num: String? = "",
    val reserve_num: String? = "",
    val remainder_num: Int? = 0,
    val model: String? = "",
    val departure_airport_name: String? = "",
    val departure_airport_city: String? = "",
    val destination_airport_name: String? = "",
    val destination_airport_city: String? = "",
    val auto_distribute_seat: String? = ""
): Parcelable
