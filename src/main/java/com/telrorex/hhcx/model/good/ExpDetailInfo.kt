/*
 * Holds three nullable strings (datetime, remark, zone) and makes them Parcelable, so instances
 * can be written to and rebuilt from an Android Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.telrorex.hhcx.model.good

import android.os.Parcel
import android.os.Parcelable

data class ExpDetailInfo(
    val datetime: String? = "",
    val remark: String? = "",
    val zone: String? = ""
) : Parcelable {
    /**
     * Reads the strings in the order writeToParcel wrote them; a null written comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(datetime)
        parcel.writeString(remark)
        parcel.writeString(zone)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up this static field to rebuild instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<ExpDetailInfo> {
        override fun createFromParcel(parcel: Parcel): ExpDetailInfo {
            return ExpDetailInfo(parcel)
        }

        override fun newArray(size: Int): Array<ExpDetailInfo?> {
            return arrayOfNulls(size)
        }
    }
}
