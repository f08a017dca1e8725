/*
 * Requirement record whose creation time, departure city, destination city and take time are all
 * nullable strings.
 */
package com.telrorex.hhcx.model

data class RequirementInfo(
    val create_at: String? = "",
    val departure_city: String? = "",
    val destination_city: String? = "",
    val take_time: String? = ""
)
