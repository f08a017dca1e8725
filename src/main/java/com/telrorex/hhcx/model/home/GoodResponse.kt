/*
 * Wraps a parcelable list of goods items, null when absent.
 */
package com.telrorex.hhcx.model.home

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class GoodResponse(
    val data: ArrayList<GoodInfo>? = null
): Parcelable
