/*
 * CardInfo carries a card's server fields together with the user's current selection (choosePrice,
 * chooseReserve, selectAmount, styleId, styleChoose), and is made Parcelable by hand.
 * writeToParcel writes every field in one fixed sequence, and Creator.createFromParcel reads them
 * back in exactly that sequence and passes them by position to the constructor. Adding, removing
 * or reordering a property therefore means changing all three places together. Nullable nested
 * objects are preceded by a 0/1 presence flag so the reader knows whether to decode them.
 */
package com.telrorex.hhcx.model.card

import android.os.Parcel
import android.os.Parcelable
import com.telrorex.hhcx.model.good.StyleInfo

/**
 * Server fields default to empty strings or empty lists, while the var properties are selection
 * state that is parceled along with them.
 */
data class CardInfo(
    val active_mode: String? = "",
    val active_time: String? = "",
    val channel_id: String? = "",
    val create_admin_id: String? = "",
    val create_time: String? = "",
    val card_define_id: String? = "",
    val name: String? = "",
    val type: String? = "",
    val status: String? = "",
    val pics: ArrayList<String>? = arrayListOf(),
    val valid_days: String? = "",
    val reserve: String? = "",

    var choosePrice : Double = 0.0,
    var chooseReserve : String? = "",

    val multi_pay: String? = "",
    val market_price: Double = 0.0,
    val price: Double = 0.0,
    val tips: String? = "",
    val content: String? = "",
    val remark: String? = "",
    val gifts: ArrayList<GiftInfo>? = arrayListOf(),
    val sales_total: String? = "",
    val sales_30days: String? = "",
    val min_hour: String? = "",
    val max_hour: String? = "",

    var selectAmount: Int = 1,
    var styleId: String = "",
    var styleChoose : String = "",

    val multi_style: String? = "",
    val styles: StyleInfo? = null,
    val style_names: ArrayList<String>? = arrayListOf()
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(active_mode)
        parcel.writeString(active_time)
        parcel.writeString(channel_id)
        parcel.writeString(create_admin_id)
        parcel.writeString(create_time)
        parcel.writeString(card_define_id)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(status)
        // Parcel encodes a null list as length -1, and createStringArrayList returns null for it,
        // so null and empty pics stay distinct.
        parcel.writeStringList(pics)
        parcel.writeString(valid_days)
        parcel.writeString(reserve)
        // Doubles sit in the middle of the string sequence, so the reader must call readDouble at
        // the same position or every later field shifts.
        parcel.writeDouble(choosePrice)
        parcel.writeString(chooseReserve)
        parcel.writeString(multi_pay)
        parcel.writeDouble(market_price)
        parcel.writeDouble(price)
        parcel.writeString(tips)
        parcel.writeString(content)
        parcel.writeString(remark)
        // Layout is flag, count, then each gift; two gifts write 1, 2, gift A, gift B, and an
        // empty list writes 1, 0 and reads back as empty rather than null.
        if (gifts == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(gifts.size)
            gifts.forEach {
                // Each gift writes itself, and the reader decodes it with GiftInfo.CREATOR, so
                // both sides depend on GiftInfo's own format.
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(sales_total)
        parcel.writeString(sales_30days)
        parcel.writeString(min_hour)
        parcel.writeString(max_hour)
        parcel.writeInt(selectAmount)
        parcel.writeString(styleId)
        parcel.writeString(styleChoose)
        parcel.writeString(multi_style)
        // Same presence flag as gifts, followed by the StyleInfo payload only when it is non-null.
        if (styles == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            styles.writeToParcel(parcel, flags)
        }
        parcel.writeStringList(style_names)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CardInfo> {
        override fun createFromParcel(parcel: Parcel): CardInfo {
            val active_mode = parcel.readString()
            val active_time = parcel.readString()
            val channel_id = parcel.readString()
            val create_admin_id = parcel.readString()
            val create_time = parcel.readString()
            val card_define_id = parcel.readString()
            val name = parcel.readString()
            val type = parcel.readString()
            val status = parcel.readString()
            val pics = parcel.createStringArrayList()
            val valid_days = parcel.readString()
            val reserve = parcel.readString()
            val choose_price = parcel.readDouble()
            val chooseReserve = parcel.readString()
            val multi_pay = parcel.readString()
            val marketPrice = parcel.readDouble()
            val price = parcel.readDouble()
            val tips = parcel.readString()
            val content = parcel.readString()
            val remark = parcel.readString()
            // The first int is the presence flag; for a non-null list the next int is the element
            // count consumed by repeat.
            val gifts: ArrayList<GiftInfo>? = if (parcel.readInt() != 0) {
                arrayListOf<GiftInfo>().apply {
                    repeat(parcel.readInt()) {
                        add(GiftInfo.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
            val sales_total = parcel.readString()
            val sales_30days = parcel.readString()
            val min_hour = parcel.readString()
            val max_hour = parcel.readString()
            val selectAmount = parcel.readInt()
            // These two properties are non-null, so a null here only arises if reads fall out of
            // step with writes, and !! then throws.
            val styleId = parcel.readString()!!
            val styleChoose = parcel.readString()!!
            val multi_style = parcel.readString()
            val styles = if (parcel.readInt() != 0) StyleInfo.CREATOR.createFromParcel(parcel) else null
            val style_names = parcel.createStringArrayList()
            // Arguments are positional, so their order must match the constructor's parameter
            // order exactly.
            return CardInfo(
                active_mode,
                active_time,
                channel_id,
                create_admin_id,
                create_time,
                card_define_id,
                name,
                type,
                status,
                pics,
                valid_days,
                reserve,
                choose_price,
                chooseReserve,
                multi_pay,
                marketPrice,
                price,
                tips,
                content,
                remark,
                gifts,
                sales_total,
                sales_30days,
                min_hour,
                max_hour,
                selectAmount,
                styleId,
                styleChoose,
                multi_style,
                styles,
                style_names
            )
        }

        /**
         * Returns a null-filled array of the requested size for Parcel to fill with CardInfo
         * instances.
         */
        override fun newArray(size: Int): Array<CardInfo?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardInfo> = Creator()
    }
}
