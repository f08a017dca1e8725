/*
 * Wraps a list of FlightInfo records; records is null unless given.
 */
package com.telrorex.hhcx.model.flight

import java.util.ArrayList

data class FlightResponse(
    val records: ArrayList<FlightInfo>? = null
)
