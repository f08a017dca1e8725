/*
 * Wraps a nullable list of requirement records, which defaults to an empty list.
 */
package com.telrorex.hhcx.model

import java.util.ArrayList

data class RequirementResponse(
    val data: ArrayList<RequirementInfo>? = arrayListOf()
)
