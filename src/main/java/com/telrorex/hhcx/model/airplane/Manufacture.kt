/*
 * Holds a manufacturer's id and name and parcels them as two strings in that order, which Creator
 * reads back in the same order. AirplaneInfo writes and reads these strings inline, so both must
 * keep exactly this layout.
 */
package com.telrorex.hhcx.model.airplane

import android.os.Parcel
import android.os.Parcelable

data class Manufacture(
    val aircraft_manu_id: String? ="",
    val name: String? =""
) :Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(aircraft_manu_id)
        parcel.writeString(name)

    }

    class Creator : Parcelable.Creator<Manufacture> {
        override fun createFromParcel(parcel: Parcel): Manufacture {
            return Manufacture(
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<Manufacture?> {
            return arrayOfNulls(size)
        }
    }

companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Manufacture> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }
}
