/*
 * Parcelable pairing a name with a string list. The list is written with writeStringList and
 * rebuilt with createStringArrayList, which turns a list written as null back into null.
 */
package com.telrorex.hhcx.model.good

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class StyleTagInfo(
        val name:String? = "",
        val values:ArrayList<String>? = ArrayList()
):Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeStringList(values)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<StyleTagInfo> {
        override fun createFromParcel(parcel: Parcel): StyleTagInfo {
            // The name is read before the list to match the order in writeToParcel.
            return StyleTagInfo(
                    parcel.readString(),
                    parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<StyleTagInfo?> {
            return arrayOfNulls(size)
        }
    }
}
