/*
 * Country record with its codes, names and mobile area code, which can travel between Android
 * components through a Parcel. writeToParcel and the CREATOR companion handle the same six fields
 * in the same order.
 */
package com.telrorex.hhcx.model

import android.os.Parcel
import android.os.Parcelable

data class CountryInfo(
    val country_code_id: String? = "",
    val code: String? = "",
    val three_code: String? = "",
    val english_name: String? = "",
    val chinese_name: String? = "",
    val mobile_area_code:String? = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in constructor order. createFromParcel reads them back by position, so
     * reordering either side would swap the values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country_code_id)
        parcel.writeString(code)
        parcel.writeString(three_code)
        parcel.writeString(english_name)
        parcel.writeString(chinese_name)
        parcel.writeString(mobile_area_code)
    }

    /**
     * The companion is named CREATOR because Android looks up a static field of that name when it
     * rebuilds the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CountryInfo> {
        override fun createFromParcel(parcel: Parcel): CountryInfo {
            return CountryInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CountryInfo?> {
            return arrayOfNulls(size)
        }
    }
}
