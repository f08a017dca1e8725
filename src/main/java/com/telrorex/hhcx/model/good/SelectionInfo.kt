/*
 * Parcelable value holding a price and three strings. writeToParcel and CREATOR must keep the same
 * field order, because a Parcel returns values by position, not by name.
 */
package com.telrorex.hhcx.model.good

import android.os.Parcel
import android.os.Parcelable

data class SelectionInfo(
        val price:Double = 0.0,
        val reserve:String? = "",
        val style:String? = "",
        val style_id:String? = ""
):Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(price)
        parcel.writeString(reserve)
        parcel.writeString(style)
        parcel.writeString(style_id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SelectionInfo> {
        override fun createFromParcel(parcel: Parcel): SelectionInfo {
            // Reads in exactly the order writeToParcel wrote: the double, then reserve, style and
            // style_id. A string written as null comes back as null.
            return SelectionInfo(
                    parcel.readDouble(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SelectionInfo?> {
            return arrayOfNulls(size)
        }
    }
}
