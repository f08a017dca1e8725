/*
 * Holds an order's airport details as five optional strings and writes them to a Parcel so they
 * can be passed between Android components. writeToParcel sets a field order that the nested
 * Creator reads back, and the @JvmField CREATOR exposes that Creator as the static field the
 * platform requires.
 */
package com.telrorex.hhcx.model.user

import android.os.Parcel
import android.os.Parcelable

/**
 * Airport of an order
 * */

data class OrderAirportInfo(
    val city: String? = "",
    val code: String? = "",
    val country: String? = "",
    val name: String? = "",
    val province: String? = ""
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(city)
        out.writeString(code)
        out.writeString(country)
        out.writeString(name)
        out.writeString(province)
    }

    class Creator : Parcelable.Creator<OrderAirportInfo> {
        override fun createFromParcel(parcel: Parcel): OrderAirportInfo {
            // Reads must follow the write order city, code, country, name, province, because
            // Parcel values carry no names.
            return OrderAirportInfo(
                    city = parcel.readString(),
                    code = parcel.readString(),
                    country = parcel.readString(),
                    name = parcel.readString(),
                    province = parcel.readString()
                    )
        }

        override fun newArray(size: Int): Array<OrderAirportInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderAirportInfo> = Creator()
    }

}
