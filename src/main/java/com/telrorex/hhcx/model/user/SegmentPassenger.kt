/*
 * Holds a passenger's name so it can be passed in an Android Parcel as a single string.
 */
package com.telrorex.hhcx.model.user

import android.os.Parcel
import android.os.Parcelable

data class SegmentPassenger(
    val name: String? = ""
) : Parcelable {
    /**
     * readString can return null, so a name read from a parcel may be null rather than the empty
     * default.
     */
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SegmentPassenger> {
        override fun createFromParcel(parcel: Parcel): SegmentPassenger = SegmentPassenger(parcel)
        override fun newArray(size: Int): Array<SegmentPassenger?> = arrayOfNulls(size)
    }
}
