/*
 * Carries one user address as seven nullable strings that Android can pass between components as a
 * Parcelable, writing and reading the fields in one fixed order.
 */
package com.telrorex.hhcx.model.address

import android.os.Parcel
import android.os.Parcelable

data class AddressInfo(val user_address_id: String? = "",
                       val user_id: String? = "",
                       val mobile: String? = "",
                       val realname: String? = "",
                       val area_id: String? = "",
                       val address: String? = "",
                       val is_default: String? = "") : Parcelable {

    override fun describeContents() = 0

    /**
     * Field order here must match the constructor argument order in createFromParcel; swapping two
     * would silently put values into the wrong properties.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(user_address_id)
        writeString(user_id)
        writeString(mobile)
        writeString(realname)
        writeString(area_id)
        writeString(address)
        writeString(is_default)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which the Parcelable mechanism looks up
         * by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AddressInfo> = object : Parcelable.Creator<AddressInfo> {
            override fun createFromParcel(source: Parcel): AddressInfo = AddressInfo(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString())
            override fun newArray(size: Int): Array<AddressInfo?> = arrayOfNulls(size)
        }
    }
}
