/*
 * Holds an aircraft listing as nullable text fields, three string lists, two prices and an
 * optional manufacturer, and makes it Parcelable by hand. writeToParcel writes the fields in
 * declaration order, and Creator.createFromParcel reads them back by position in that same order,
 * so the two must always change together. The manufacturer is written after an int presence flag
 * through Manufacture's own writer and read back through Manufacture.CREATOR.
 */
package com.telrorex.hhcx.model.airplane

import android.os.Parcel
import android.os.Parcelable

data class AirplaneInfo(
    val aircraft_id: String? = "",
    val model: String? = "",
    val tips: String? = "",
    val seat_number: String? = "",
    val framework_image: String? = "",
    val year: String? = "",
    val pics: ArrayList<String>? = arrayListOf(),
    val highlights: ArrayList<String>? = arrayListOf(),
    val facility: ArrayList<String>? = arrayListOf(),
    val range: String? = "",
    val speed: String? = "",
    val flying_height_limit: String? = "",
    val use_price: Double = 0.0,
    val sale_price: Double = 0.0,
    val kitchen: String? = "",
    val washroom: String? = "",
    val wifi: String? = "",
    val phone: String? = "",
    val baggage: String? = "",
    val brand_story: String? = "",
    val manufacture: Manufacture? = null
) : Parcelable {

    /**
     * The order of writes here is the parcel layout; a field added or moved must be added or moved
     * at the same position in createFromParcel, or every later read gets the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(aircraft_id)
        parcel.writeString(model)
        parcel.writeString(tips)
        parcel.writeString(seat_number)
        parcel.writeString(framework_image)
        parcel.writeString(year)
        // A null list is written as a null marker, and createStringArrayList turns it back into
        // null rather than an empty list.
        parcel.writeStringList(pics)
        parcel.writeStringList(highlights)
        parcel.writeStringList(facility)
        parcel.writeString(range)
        parcel.writeString(speed)
        parcel.writeString(flying_height_limit)
        // The prices are non-null, so they are written directly with no presence flag.
        parcel.writeDouble(use_price)
        parcel.writeDouble(sale_price)
        parcel.writeString(kitchen)
        parcel.writeString(washroom)
        parcel.writeString(wifi)
        parcel.writeString(phone)
        parcel.writeString(baggage)
        parcel.writeString(brand_story)
        // A presence flag precedes the optional manufacture
        if (manufacture == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Manufacture writes its two strings inline into this same parcel, so the reader must
            // call Manufacture.CREATOR at exactly this point.
            manufacture.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AirplaneInfo> {
        override fun createFromParcel(parcel: Parcel): AirplaneInfo {
            // The arguments bind to constructor parameters by position only; for example, a flag
            // of 0 gives a null manufacture, while 1 goes on to read two strings.
            return AirplaneInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.createStringArrayList(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Manufacture.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<AirplaneInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AirplaneInfo> = Creator()
    }
}
