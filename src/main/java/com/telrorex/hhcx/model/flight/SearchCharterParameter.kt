/*
 * Holds charter search criteria: segment list, minimum seat count and aircraft id, and flattens
 * them into a Parcel. The list is written as a presence flag, a count, then each MySegment,
 * followed by the two strings. createFromParcel must read in exactly that order, or the strings
 * would be read from segment data.
 */
package com.telrorex.hhcx.model.flight

import android.os.Parcel
import android.os.Parcelable

data class SearchCharterParameter(var use_list:ArrayList<MySegment>?= arrayListOf(),var seat_min_number:String?="",var aircraft_id:String?="") : Parcelable {


    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Flag 0 keeps a null list distinct from an empty one. An empty list writes 1, then size
        // 0, and reads back as an empty ArrayList.
        if (use_list==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(use_list?.size!!)
            use_list?.forEach {
                dest.writeParcelable(it,flags)
            }
        }

        dest.writeString(seat_min_number)
        dest.writeString(aircraft_id)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR:Parcelable.Creator<SearchCharterParameter>{
        override fun createFromParcel(source: Parcel): SearchCharterParameter {
            val segs: ArrayList<MySegment>? = if (source.readInt() == 0) null else {
                 // The count drives the loop. For example, 3 reads three MySegment entries before
                 // seat_min_number and aircraft_id.
                 val size = source.readInt()
                 ArrayList<MySegment>(size).apply {
                     for (index in 0 until size) {
                         add(source.readParcelable(MySegment::class.java.classLoader)!!)
                     }
                 }
            }

            return SearchCharterParameter(segs,source.readString(),source.readString())
        }

        override fun newArray(size: Int): Array<SearchCharterParameter?> {
            return arrayOfNulls<SearchCharterParameter>(size)
        }

    }
}
