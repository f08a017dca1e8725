package com.telrorex.hhcx.model.flight

import com.google.gson.annotations.SerializedName

/**
 * Plain holder with no Parcelable support; every field defaults to an empty string.
 */
data class PassengerParameter(@SerializedName("user_credentials_id") var certificate_id:String?="",@SerializedName("seat_id") var flight_seat_id:String?="",@SerializedName("seat_number") var seat_location:String?="")
