package com.telrorex.hhcx.model.user

import android.os.Parcelable

import com.telrorex.hhcx.model.flight.SeatInfo
import com.telrorex.hhcx.model.passenger.PassengerInfo
import kotlinx.parcelize.Parcelize

/**
 * description :  乘机人信息
 */
@Parcelize
data class CertificateInfo(
        val data: String? = "",
        val iv: String? = "",
        val is_self: String? = "",  //是否是本人
        val user_id: String? = "",  //用户id
        val user_credentials_id: String? = "",  //乘机人id
        var seat_number: String? = "",
        var passengerInfo: PassengerInfo? = null,
        val canOrder: Boolean? = false, //是否可以预订座位

        var isChecked: Boolean = false,//用户当前的选中状态
        var seatInfo: SeatInfo? = null, //缓存已预定的座位信息
        var tripStatus: String? = ""  //该出行是否可以出行

) : Parcelable
