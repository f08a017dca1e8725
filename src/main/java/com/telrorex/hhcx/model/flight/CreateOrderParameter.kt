package com.telrorex.hhcx.model.flight

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable but defaults to an empty string or empty list, so a freshly built
 * parameter holds no nulls until one is assigned; numeric values such as amount and passenger_num
 * are carried as strings.
 */
data class CreateOrderParameter(
    @SerializedName("type") var source: String? = "",
    @SerializedName("client_type") var user_id: String? = "",
    @SerializedName("from_id") var user_people: String? = "",
    @SerializedName("channel_id") var type: String? = "",
    var amount: String? = "",
    var card_define_id: String? = "",
    var goods_id: String? = "",
    var style_id: String? = "",
    var flight_id: String? = "",
    var aircraft_id: String? = "",
    @SerializedName("estimated_price") var aircraft_price: String? = "",
    var user_address_id: String? = "",
    @SerializedName("contact_name") var buy_name: String? = "",
    @SerializedName("contact_country_code") var buy_phone_place: String? = "",
    @SerializedName("contact") var buy_phone: String? = "",
    @SerializedName("extra_info") var buy_message: String? = "",
    @SerializedName("baggage_num") var luggage_num: String? = "",
    @SerializedName("baggage_weight") var luggage_weight: String? = "",
    @SerializedName("passenger_num") var number: String? = "",
    var gift: String? = "",
    @SerializedName("passenger") var passenger_list: ArrayList<PassengerParameter>? = arrayListOf(),
    @SerializedName("flight_plan") var segment_list: ArrayList<SegmentInfo>? = arrayListOf(),
    /**
     * 支付方式
     */
    val pay_type: String? = "",

    val ignore_gift:String? = "",
)
