/*
 * Describes one goods item: name, tips, price and market price, pictures and details.
 */
package com.telrorex.hhcx.model.home

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parceling code from the constructor properties.
 */
@Parcelize
data class GoodInfo(
    val goods_id: String? ="",
    val name: String? ="",
    val tips: String? ="",
    val price: Double = 0.00,
    val market_price: Double= 0.00,
    val pics: ArrayList<String>? = arrayListOf(),
    val details: String? ="",
    val is_recommend: String? ="",

    val more: Boolean = false,
):Parcelable
