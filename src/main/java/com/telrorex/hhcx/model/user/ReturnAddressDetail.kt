/*
 * Holds a return address as four nullable strings (province, city, dist, detail) and packs them
 * into an Android Parcel. writeToParcel and the Parcel constructor must use the same field order.
 */
package com.telrorex.hhcx.model.user

import android.os.Parcel
import android.os.Parcelable

data class ReturnAddressDetail(
    val province: String? = null,
    val city: String? = null,
    val dist: String? = null,
    val detail: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Each write pairs with a readString in the Parcel constructor, so reordering lines here alone
     * would silently shift values between fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(dist)
        parcel.writeString(detail)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ReturnAddressDetail> {
        override fun createFromParcel(parcel: Parcel): ReturnAddressDetail = ReturnAddressDetail(parcel)
        override fun newArray(size: Int): Array<ReturnAddressDetail?> = arrayOfNulls(size)
    }
}
