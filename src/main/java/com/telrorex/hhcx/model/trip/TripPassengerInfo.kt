/*
 * One passenger entry of a TripInfo list; every field is nullable with a default.
 */
package com.telrorex.hhcx.model.trip

import com.telrorex.hhcx.model.user.CertificateInfo

data class TripPassengerInfo(
    val credential: CertificateInfo? = null,
    val seat_id: String? = "",
    val seat_number: String? = "",
    val user_credentials_id: String? = "",
    val user_id: String? = "",
    val trip_status: String? = ""
)
