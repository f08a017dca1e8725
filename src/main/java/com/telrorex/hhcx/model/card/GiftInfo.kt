/*
 * Holds one gift item's id, name, picture, delivery flag and checked state, and flattens it into
 * an Android Parcel so it can be passed between components. writeToParcel and
 * Creator.createFromParcel must handle the same fields in the same order, because the values are
 * read back by position.
 */
package com.telrorex.hhcx.model.card

import android.os.Parcel
import android.os.Parcelable

data class GiftInfo(val goods_id:String? = "",//	必传		否	商品id
                val name:String? = "",		//否	商品名称
                val pic:String? = "",			//否	商品图片
                val need_delivery:String? = "", //否	是否配送
                var isChecked : Boolean? = false):Parcelable{		//否	选中状态

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goods_id)
        parcel.writeString(name)
        parcel.writeString(pic)
        parcel.writeString(need_delivery)
        // nullable flag first, then the value as 0/1
        if (isChecked == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isChecked == true) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GiftInfo> {
        override fun createFromParcel(parcel: Parcel): GiftInfo {
            // The last argument reads back the two-int encoding of isChecked. A leading 0 gives
            // null; otherwise a nonzero second int gives true. So a written 1,1 returns true and
            // 1,0 returns false.
            return GiftInfo(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<GiftInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiftInfo> = Creator()
    }
}
