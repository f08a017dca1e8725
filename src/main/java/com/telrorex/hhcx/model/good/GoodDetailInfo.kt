/*
 * Holds one product's detail data and turns it into an Android Parcel and back, so it can be
 * passed between components. The secondary constructor reads values in exactly the order
 * writeToParcel writes them. The nullable nested styles and gifts are each preceded by a 0/1
 * presence flag, and gifts also by its element count. The mutable selection fields (choosePrice,
 * chooseReserve, selectAmount, styleId, styleChoose) go through the parcel too, so a user's
 * current choice survives the trip.
 */
package com.telrorex.hhcx.model.good

import android.os.Parcel
import android.os.Parcelable
import com.telrorex.hhcx.model.card.GiftInfo

/**
 * @description 产品详情信息
 */
data class GoodDetailInfo(
    val goods_id: String? = "",
    val name: String? = "",
    val type: String? = "",
    val pics: ArrayList<String>? = ArrayList(),
    val brand_name: String? = "",
    val tips: String? = "",
    val tags: ArrayList<String>? = ArrayList(),
    val details: String? = "",
    val multi_style: String? = "",
    val market_price: Double = 0.0,
    val price: Double = 0.0,
    val reserve: String? = "",
    var choosePrice: Double = 0.0,
    var chooseReserve: String? = "",
    val return_type: String? = "",
    val need_delivery: String? = "",
    val remark: String? = "",
    val is_recommend: String? = "",
    val status: String? = "",
    val sales_total: String? = "",
    val sales_30days: String? = "",
    val style_names: ArrayList<String>? = ArrayList(),
    val styles: StyleInfo? = null,
    val gifts: ArrayList<GiftInfo>? = ArrayList(),
    var selectAmount: Int = 1,// 数量
    var styleId: String = "",
    var styleChoose: String = ""): Parcelable {
    /**
     * Each read must match the position and type of the matching write in writeToParcel. Adding,
     * removing or reordering a field on only one side shifts every later read onto the wrong
     * bytes. A null string list written by writeStringList comes back as null from
     * createStringArrayList.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readInt().takeIf { it != 0 }?.let { StyleInfo.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let {
            // presence flag is followed by the element count
            val size = parcel.readInt()
            // With a count of 0, the loop body never runs and the result is an empty list, not
            // null; only a 0 flag gives null.
            val array = ArrayList<GiftInfo>(size)
            repeat(size) {
                array.add(GiftInfo.CREATOR.createFromParcel(parcel))
            }
            array
        },
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goods_id)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeStringList(pics)
        parcel.writeString(brand_name)
        parcel.writeString(tips)
        parcel.writeStringList(tags)
        parcel.writeString(details)
        parcel.writeString(multi_style)
        parcel.writeDouble(market_price)
        parcel.writeDouble(price)
        parcel.writeString(reserve)
        parcel.writeDouble(choosePrice)
        parcel.writeString(chooseReserve)
        parcel.writeString(return_type)
        parcel.writeString(need_delivery)
        parcel.writeString(remark)
        parcel.writeString(is_recommend)
        parcel.writeString(status)
        parcel.writeString(sales_total)
        parcel.writeString(sales_30days)
        parcel.writeStringList(style_names)
        // The flag lets the reader tell a missing styles object from a present one, since
        // StyleInfo writes no null marker of its own.
        if(styles == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            styles.writeToParcel(parcel, flags)
        }
        if(gifts == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count is written before the gifts so the constructor knows how many GiftInfo
            // records to read back.
            parcel.writeInt(gifts.size)
            for (gift in gifts) {
                gift.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(selectAmount)
        parcel.writeString(styleId)
        parcel.writeString(styleChoose)
    }

    /**
     * 0 means the parcel contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static CREATOR field to rebuild instances. A companion object with this
     * name provides that field.
     */
    companion object CREATOR : Parcelable.Creator<GoodDetailInfo> {
        override fun createFromParcel(parcel: Parcel): GoodDetailInfo {
            return GoodDetailInfo(parcel)
        }

        override fun newArray(size: Int): Array<GoodDetailInfo?> {
            return arrayOfNulls(size)
        }
    }
}
