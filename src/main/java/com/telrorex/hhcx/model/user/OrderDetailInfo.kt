/*
 * Holds one order's details, with optional card, flight, goods, after-sale, aircraft, address and
 * gift parts, as a Parcelable value that Android components can pass to each other.
 */
package com.telrorex.hhcx.model.user

import android.os.Parcelable

import com.telrorex.hhcx.model.address.AddressInfo
import com.telrorex.hhcx.model.card.GiftInfo

import kotlinx.parcelize.Parcelize

@Parcelize
data class OrderDetailInfo(
    val order_id: String? = "",
    val user_id: String? = "",
    val type: String? = "",
    val name: String? = "",
    var evaluated: String? = "",
    val market_price: Double = 0.0,
    val price: Double = 0.0,
    val amount: String? = "",
    val total_price: Double = 0.0,
    val pay_type: String? = "",
    val paid: Double = 0.0,
    val refunded: Double = 0.0,
    var status: Int? = 0,
    val create_time: String? = "",
    val close_time: String? = "",
    val pay_time: String? = "",
    val issue_time: String? = "",
    val deal_time: String? = "",
    val cardData: CardData? = null,
    val flightData: FlightData? = null,
    val goodsData: GoodsData? = null,
    val after_sale: AfterInfo? = null,
    val aircraftData: OrderAirplaneInfo? = null,
    val address: AddressInfo? = null,
    val return_address: ReturnAddressInfo? = null,
    val need_delivery: String? = "",
    val pay_remain_time: Long? = 0,
    val confirm_issue_remain_time: Int? = 0,
    val confirm_return_remain_time: Int? = 0,
    val confirm_refund_remain_time: Int? = 0,
    val gifts: GiftInfo? = null
) : Parcelable
