/*
 * Wraps a contact name, an optional nested ReturnAddressDetail and a mobile number. It writes them
 * to a Parcel in the same order the Parcel constructor reads them back, with an int flag showing
 * whether an address follows.
 */
package com.telrorex.hhcx.model.user

import android.os.Parcel
import android.os.Parcelable

data class ReturnAddressInfo(
    val name: String? = null,
    val address: ReturnAddressDetail? = null,
    val mobile: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        // A leading 0/1 flag marks whether an address follows
        if (parcel.readInt() == 0) null else ReturnAddressDetail(parcel),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        if (address == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested address fields go inline in this same parcel, right after the flag, so
            // the constructor can read them directly through ReturnAddressDetail(parcel).
            address.writeToParcel(parcel, flags)
        }
        parcel.writeString(mobile)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ReturnAddressInfo> {
        override fun createFromParcel(parcel: Parcel): ReturnAddressInfo = ReturnAddressInfo(parcel)
        override fun newArray(size: Int): Array<ReturnAddressInfo?> = arrayOfNulls(size)
    }
}
