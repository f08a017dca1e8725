/*
 * Holds an order's aircraft details as four optional strings and lets Android pass them between
 * components inside a Parcel. writeToParcel and the nested Creator must use the same field order,
 * and CREATOR is the static field the platform looks up to rebuild instances.
 */
package com.telrorex.hhcx.model.user

import android.os.Parcel
import android.os.Parcelable

/**
 * Aircraft of an order
 * */
data class OrderAirplaneInfo(
        val aircraft_code: String? = "",
        val manufacture_name: String? = "",
        val model: String? = "",
        val year: String? = ""
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order, and createFromParcel reads them back in that same
     * order, so reordering either side would swap values.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(aircraft_code)
        out.writeString(manufacture_name)
        out.writeString(model)
        out.writeString(year)

    }

    class Creator : Parcelable.Creator<OrderAirplaneInfo> {
        override fun createFromParcel(parcel: Parcel): OrderAirplaneInfo {
            return OrderAirplaneInfo(
                    aircraft_code = parcel.readString(),
                    manufacture_name = parcel.readString(),
                    model = parcel.readString(),
                    year = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OrderAirplaneInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderAirplaneInfo> = Creator()
    }

}
