/*
 * Mutable Parcelable holder of departure and destination airport ids, a date and two city strings.
 */
package com.telrorex.hhcx.model.flight

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MySegment(
    var departure_airport_id: String? = "",
    var destination_airport_id: String? = "",
    var mDate: String? = "",
    var mDptCity: String? = "",
    var mArrCity: String? = ""
): Parcelable
