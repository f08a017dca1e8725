package com.telrorex.hhcx.model.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Goods part of an order; return_type "1" means a 7-day no-reason return.
 */
@Parcelize
data class GoodsData(
    val pics: ArrayList<String>? = ArrayList(),
    val brand_name: String? = "",
    val style_name: String? = "",
    val return_type: String? = ""
) : Parcelable
