/*
 * Holds a nullable list of AirportInfo records, which stays null when omitted.
 */
package com.telrorex.hhcx.model.flight

data class AirportResponse(
    val records: ArrayList<AirportInfo>?=null
)
