package com.telrorex.hhcx.model.flight

import android.os.Parcel
import android.os.Parcelable

/**
 * Payment request returned with an order: the WeChat fields (appid … sign, signed by the server)
 * or, for Alipay, the ready orderStr. The parcel holds the seven strings in declaration order.
 */
data class WxPayInfo(
    val appid: String? = "",
    val partnerid: String? = "",
    val prepayid: String? = "",
    val noncestr: String? = "",
    val timestamp: String? = "",
    val sign: String? = "",
    val orderStr: String? = ""
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appid)
        dest.writeString(partnerid)
        dest.writeString(prepayid)
        dest.writeString(noncestr)
        dest.writeString(timestamp)
        dest.writeString(sign)
        dest.writeString(orderStr)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WxPayInfo> {
        override fun createFromParcel(source: Parcel): WxPayInfo {
            // Reads must match writeToParcel's order exactly. A new field has to be added at the
            // same position in both, or the values shift into the wrong properties.
            return WxPayInfo(source.readString(), source.readString(), source.readString(), source.readString(),
                source.readString(), source.readString(), source.readString())
        }

        override fun newArray(size: Int): Array<WxPayInfo?> {
            return arrayOfNulls(size)
        }
    }
}
