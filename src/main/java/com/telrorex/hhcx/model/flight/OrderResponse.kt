/*
 * Carries an order id, total price, time string and optional prepay details through an Android
 * Parcel. The nested PrePayInfo is written inline after a 0/1 presence flag, so the reader and
 * writer must agree on field order.
 */
package com.telrorex.hhcx.model.flight

import android.os.Parcel
import android.os.Parcelable

data class OrderResponse(val order_id:String?="",val total_price:String?="",val currentTime:String?="",
                         val prepay:PrePayInfo?=null):Parcelable{
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(order_id)
        dest.writeString(total_price)
        dest.writeString(currentTime)
        // The flag comes after the three strings, so createFromParcel reads it in that same
        // position to decide whether PrePayInfo fields follow.
        if (prepay==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            prepay.writeToParcel(dest,flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object  CREATOR:Parcelable.Creator<OrderResponse> {
        override fun createFromParcel(source: Parcel?): OrderResponse {
            // Reads in write order: three strings, then the flag. Flag 0 gives a null prepay; any
            // other value makes PrePayInfo read its own fields.
            return OrderResponse(source?.readString(),source?.readString(),source?.readString(),
                    if (source?.readInt()==0) null else (PrePayInfo.CREATOR.createFromParcel(source!!))
                    )
        }
        override fun newArray(size: Int): Array<OrderResponse?> {
            return arrayOfNulls<OrderResponse>(size)
        }

    }
}
