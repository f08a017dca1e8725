/*
 * Plain mutable holder pairing a credentials id with a seat id and seat number.
 */
package com.telrorex.hhcx.model.flight

data class PassengerParameter(var user_credentials_id:String?="",var seat_id:String?="",var seat_number:String?="")
