/*
 * Wraps a list of order details and writes it to a Parcel as a presence flag, a count and then
 * each item. The nested Creator reads the same sequence back, turns a 0 flag into a null list, and
 * is exposed to the platform through CREATOR.
 */
package com.telrorex.hhcx.model.user

import android.os.Parcel
import android.os.Parcelable

/**
 * List of order details
 * */
data class OrderListResponse(
    val data: ArrayList<OrderDetailInfo>? = ArrayList()

): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
       // presence flag, then size and items
       if (data == null) {
            // A 0 flag keeps a null list apart from an empty one, which is written as 1 followed
            // by a size of 0.
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(data.size)
            data.forEach {
                out.writeParcelable(it, flags)
            }

        }
    }

    class Creator : Parcelable.Creator<OrderListResponse> {
        override fun createFromParcel(parcel: Parcel): OrderListResponse {
            val infoArray =
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        val  size = parcel.readInt()
                        val infoList = ArrayList<OrderDetailInfo>(size)
                        (0 until size ).forEach {
                            // Each item is read with OrderDetailInfo's class loader, so the class
                            // name stored by writeParcelable can be resolved.
                            infoList.add(parcel.readParcelable(OrderDetailInfo::class.java.classLoader)!!)
                        }
                        infoList
                    }
            return OrderListResponse(
                    data = infoArray
            )
        }

        override fun newArray(size: Int): Array<OrderListResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderListResponse> = Creator()
    }

}
