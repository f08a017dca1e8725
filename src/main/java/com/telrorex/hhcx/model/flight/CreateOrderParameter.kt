/*
 * Holds the values for one order request in a plain data class: mostly nullable strings, plus
 * lists of PassengerParameter and SegmentInfo, with no logic of its own.
 */
package com.telrorex.hhcx.model.flight

/**
 * Every parameter defaults to an empty string or empty list, so a no-argument constructor works;
 * pay_type and ignore_gift are val and change only through copy, while the rest are var.
 */
data class CreateOrderParameter(
    var type: String? = "",
    var client_type: String? = "",
    var from_id: String? = "",
    var channel_id: String? = "",
    var amount: String? = "",
    var card_define_id: String? = "",
    var goods_id: String? = "",
    var style_id: String? = "",
    var flight_id: String? = "",
    var aircraft_id: String? = "",
    var estimated_price: String? = "",
    var user_address_id: String? = "",
    var contact_name: String? = "",
    var contact_country_code: String? = "",
    var contact: String? = "",
    var extra_info: String? = "",
    var baggage_num: String? = "",
    var baggage_weight: String? = "",
    var passenger_num: String? = "",
    var gift: String? = "",
    var passenger: ArrayList<PassengerParameter>? = arrayListOf(),
    var flight_plan: ArrayList<SegmentInfo>? = arrayListOf(),
    /**
     * 支付方式
     */
    val pay_type: String? = "",

    val ignore_gift:String? = "",
)
