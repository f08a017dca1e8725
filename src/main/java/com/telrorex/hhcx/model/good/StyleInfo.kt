/*
 * Parcelable summary of a price range plus two optional lists, one of SelectionInfo and one of
 * StyleTagInfo. writeToParcel flattens each list inline by calling each item's own writeToParcel,
 * and createFromParcel rebuilds the lists through the item CREATORs. Both sides must therefore
 * consume fields in the same order: min_price, max_price, then data, then names.
 */
package com.telrorex.hhcx.model.good

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class StyleInfo(
        val min_price:Double = 0.0,
        val max_price:Double = 0.0,
        val data:ArrayList<SelectionInfo>? = ArrayList(),
        val names:ArrayList<StyleTagInfo>? = ArrayList()
):Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(min_price)
        parcel.writeDouble(max_price)
        // each list is written as a presence flag, then its size and items
        if(data == null){
            // A 0 flag lets the reader restore null rather than an empty list, while an empty list
            // writes 1 and then a size of 0.
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            data.forEach {
                // Items carry no length of their own, so reading back depends on each item
                // consuming exactly what it wrote here.
                it.writeToParcel(parcel,flags)
            }
        }
        if(names == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(names.size)
            names.forEach {
                it.writeToParcel(parcel,flags)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<StyleInfo> {
        override fun createFromParcel(parcel: Parcel): StyleInfo {
            return StyleInfo(
                    parcel.readDouble(),
                    parcel.readDouble(),
                    if(parcel.readInt() == 0){
                        // A 0 flag means data was null when written, so no count or items follow.
                        null
                    }else{
                        // Example: flag 1 and count 2 mean two SelectionInfo records follow, each
                        // a double and three strings, before the flag for names.
                        val count = parcel.readInt()
                        val dataArrayList = ArrayList<SelectionInfo>(count)
                        for (x in 0 until count) {
                            dataArrayList.add(SelectionInfo.createFromParcel(parcel))
                        }
                        dataArrayList
                    },
                    if(parcel.readInt() == 0){
                        // The same flag scheme as data, read second because names was written
                        // second.
                        null
                    }else{
                        val count = parcel.readInt()
                        val dataArrayList = ArrayList<StyleTagInfo>(count)
                        for (x in 0 until count) {
                            dataArrayList.add(StyleTagInfo.createFromParcel(parcel))
                        }
                        dataArrayList
                    }
            )
        }

        override fun newArray(size: Int): Array<StyleInfo?> {
            return arrayOfNulls(size)
        }
    }
}
