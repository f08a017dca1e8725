/*
 * Describes one seat of a flight's aircraft, with integer coordinates seat_x and seat_y and a
 * mutable seat_status. All eight fields are copied to and from a Parcel in declaration order.
 */
package com.telrorex.hhcx.model.flight

import android.os.Parcel
import android.os.Parcelable

data class SeatInfo(val flight_seat_id:String?="", val flight_id:String?="", val aircraft_id:String?="",val name:String?="",
                    val icon_type:String?="",val seat_x:Int=0,val seat_y:Int=0,var seat_status:String?="") :Parcelable{
    /**
     * The order must match createFromParcel: five strings, two ints, then seat_status. Reordering
     * any write would shift every later field on read, for example swapping seat_x and seat_y
     * values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(flight_seat_id)
        dest.writeString(flight_id)
        dest.writeString(aircraft_id)
        dest.writeString(name)
        dest.writeString(icon_type)
        dest.writeInt(seat_x)
        dest.writeInt(seat_y)
        dest.writeString(seat_status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR:Parcelable.Creator<SeatInfo>{
        override fun createFromParcel(source: Parcel): SeatInfo {
            return SeatInfo(source.readString(),source.readString(),source.readString(),source.readString(),
                    source.readString(),source.readInt(),source.readInt(),source.readString())
        }

        override fun newArray(size: Int): Array<SeatInfo?> {
            return arrayOfNulls<SeatInfo>(size)
        }

    }
}
