/*
 * Holds one aircrew member's title and name and moves them through an Android Parcel.
 * writeToParcel writes the title and then the name, and Creator reads them back in the same order,
 * so both sides must stay in step.
 */
package com.telrorex.hhcx.model.trip

import android.os.Parcel
import android.os.Parcelable

/**
 * 类描述：机组信息
 */
data class AirCrewInfo(
        val aircrew_title: String? = "",
        val  aircrew_name: String? = ""
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(aircrew_title)
        out.writeString(aircrew_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AirCrewInfo> {
        /**
         * A null string written with writeString comes back as null from readString, replacing the
         * default empty string.
         */
        override fun createFromParcel(parcel: Parcel): AirCrewInfo {
            return AirCrewInfo(
                    parcel.readString(),
                    parcel.readString()
            )
        }
        override fun newArray(size: Int): Array<AirCrewInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AirCrewInfo> = Creator()
    }
}
