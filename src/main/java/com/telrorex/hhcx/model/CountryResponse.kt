/*
 * Holds a nullable list of country records, which defaults to an empty list.
 */
package com.telrorex.hhcx.model

import java.util.ArrayList

data class CountryResponse(
    val records: ArrayList<CountryInfo>? = arrayListOf()
)
