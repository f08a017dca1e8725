/*
 * Holds six nullable strings plus an optional list of ExpDetailInfo entries, and round-trips them
 * through an Android Parcel. The strings go first, in declaration order, then the list; each entry
 * is written through ExpDetailInfo.writeToParcel and read back through ExpDetailInfo.CREATOR.
 */
package com.telrorex.hhcx.model.good

import android.os.Parcel
import android.os.Parcelable

data class ExpResponse(
    val company: String? = "",
    val com: String? = "",
    val no: String? = "",
    val status: String? = "",
    val status_detail: String? = "",
    val website_phone: String? = "",
    val list: MutableList<ExpDetailInfo>? = mutableListOf()
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly. An empty list comes back empty, not null,
     * since only a null list writes flag 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // presence flag, then size and items
        if (parcel.readInt() == 0) {
            null
        } else {
            // MutableList runs the lambda once per index, so entries are read in sequence; size 2
            // reads two records.
            MutableList(parcel.readInt()) { ExpDetailInfo.CREATOR.createFromParcel(parcel) }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(company)
        parcel.writeString(com)
        parcel.writeString(no)
        parcel.writeString(status)
        parcel.writeString(status_detail)
        parcel.writeString(website_phone)
        val list = this.list
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (info in list) {
                // Entries carry no per-item marker, so the reader relies on exactly list.size
                // records following the size.
                info.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExpResponse> {
        override fun createFromParcel(parcel: Parcel): ExpResponse {
            return ExpResponse(parcel)
        }

        override fun newArray(size: Int): Array<ExpResponse?> {
            return arrayOfNulls(size)
        }
    }
}
