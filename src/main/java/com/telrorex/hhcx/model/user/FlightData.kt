package com.telrorex.hhcx.model.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Flight part of an order: its segments, contact, passengers (encrypted, see CertificateInfo) and
 * the car plates submitted for airport entry.
 */
@Parcelize
data class FlightData(
    val flight_id: String? = "",
    val passenger_num: String? = "",
    val contact_name: String? = "",
    val contact: String? = "",
    val extra_info: String? = "",
    val segment_list: ArrayList<OrderSegmentInfo>? = arrayListOf(),
    val passenger: ArrayList<CertificateInfo>? = arrayListOf(),
    var departure_car_license: String? = "",
    var destination_car_license: String? = ""
) : Parcelable
