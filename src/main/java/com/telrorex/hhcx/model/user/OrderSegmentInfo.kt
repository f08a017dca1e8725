/*
 * Defines a flight segment record (IDs, times, airports, crew, passengers, aircraft and places)
 * that Android can pass between components as a Parcelable. writeToParcel writes every field in a
 * fixed order, and CREATOR.createFromParcel reads them back in that same order. Nullable nested
 * objects and the crew list are preceded by an int flag, 0 for null and 1 for present. Any change
 * to one side's order must be made on the other side too.
 */
package com.telrorex.hhcx.model.user

import android.os.Parcel
import android.os.Parcelable
import com.telrorex.hhcx.model.trip.AirCrewInfo

/**
 * createFromParcel passes values by position, so reordering or inserting a constructor parameter
 * shifts every later read onto the wrong field.
 */
data class OrderSegmentInfo(
    val flight_id: String? = "",
    val departure_time: String? = "",
    val destination_time: String? = "",
    val departure_airport_id: String? = "",
    val destination_airport_id: String? = "",
    val departure_airport: OrderAirportInfo? = null,
    val destination_airport: OrderAirportInfo? = null,
    val aircrew: ArrayList<AirCrewInfo>? = arrayListOf(),
    val passengers: ArrayList<SegmentPassenger> = arrayListOf(),

    val place_departure_contact: String? = "",
    val place_destination_contact: String? = "",
    val flight_duration: String? = "",
    val take_time: String? = "",
    val arrival_time: String? = "",
    val actual_time_departure: String? = "",
    val actual_time_destination: String? = "",
    val plan_start_time: String? = "",
    val time_to_departure: String? = "",
    val aircraftData: OrderAirplaneInfo? = null,
    val place_departure: String? = "",
    val place_destination: String? = ""
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<OrderSegmentInfo> {
        override fun createFromParcel(parcel: Parcel): OrderSegmentInfo {
            // Nested CREATORs read their own fields from the same parcel and advance the shared
            // read position, so each argument depends on everything read before it.
            return OrderSegmentInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else OrderAirportInfo.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else OrderAirportInfo.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else arrayListOf<AirCrewInfo>().apply {
                    // The flag 1 has already been read, so this int is the crew count: the written
                    // ints 1, 2 give a list with two entries read one after another.
                    val size = parcel.readInt()
                    repeat(size) { add(AirCrewInfo.CREATOR.createFromParcel(parcel)) }
                },
                arrayListOf<SegmentPassenger>().apply {
                    // passengers is non-null, so it carries no presence flag, and a count of 0
                    // gives an empty list with nothing more read.
                    val size = parcel.readInt()
                    repeat(size) { add(SegmentPassenger.CREATOR.createFromParcel(parcel)) }
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else OrderAirplaneInfo.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Returns an array of size null slots for the caller to fill.
         */
        override fun newArray(size: Int): Array<OrderSegmentInfo?> {
            return Array(size) { null }
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(flight_id)
        parcel.writeString(departure_time)
        parcel.writeString(destination_time)
        parcel.writeString(departure_airport_id)
        parcel.writeString(destination_airport_id)
        if (departure_airport == null) parcel.writeInt(0) else {
            parcel.writeInt(1); departure_airport.writeToParcel(parcel, flags)
        }
        if (destination_airport == null) parcel.writeInt(0) else {
            parcel.writeInt(1); destination_airport.writeToParcel(
            parcel,
            flags
        )
        }
        // 写入aircrew
        if (aircrew == null) parcel.writeInt(0) else {
            // The flag is written before the size so a null list and an empty list stay distinct:
            // null writes just 0, and an empty list writes 1 then 0.
            parcel.writeInt(1)
            parcel.writeInt(aircrew.size)
            aircrew.forEach { it.writeToParcel(parcel, flags) }
        }
        // 写入passengers
        parcel.writeInt(passengers.size)
        // Each passenger writes its fields inline, and the size written above tells the reader how
        // many to read.
        passengers.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(place_departure_contact)
        parcel.writeString(place_destination_contact)
        parcel.writeString(flight_duration)
        parcel.writeString(take_time)
        parcel.writeString(arrival_time)
        parcel.writeString(actual_time_departure)
        parcel.writeString(actual_time_destination)
        parcel.writeString(plan_start_time)
        parcel.writeString(time_to_departure)
        // aircraftData sits among the string fields, so its flag and contents must stay here to
        // match the reader's argument order.
        if (aircraftData == null) parcel.writeInt(0) else {
            parcel.writeInt(1); aircraftData.writeToParcel(parcel, flags)
        }
        parcel.writeString(place_departure)
        parcel.writeString(place_destination)
    }
}
