/*
 * Wraps an optional WxPayInfo so it can travel inside an OrderResponse parcel. A leading 0/1 flag
 * marks whether WxPayInfo fields follow.
 */
package com.telrorex.hhcx.model.flight

import android.os.Parcel
import android.os.Parcelable

data class PrePayInfo(val appPayRequest:WxPayInfo?=null):Parcelable{
    override fun writeToParcel(dest: Parcel, p1: Int) {
        // Writing only 0 for a null request lets createFromParcel return PrePayInfo(null) without
        // reading further.
        if(appPayRequest==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            appPayRequest.writeToParcel(dest,p1)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object  CREATOR:Parcelable.Creator<PrePayInfo> {
        override fun createFromParcel(source: Parcel?): PrePayInfo {
            return PrePayInfo(
                    if (source?.readInt()==0) null else (WxPayInfo.CREATOR.createFromParcel(source!!))
                    )
        }
        override fun newArray(size: Int): Array<PrePayInfo?> {
            return arrayOfNulls<PrePayInfo>(size)
        }

    }
}
