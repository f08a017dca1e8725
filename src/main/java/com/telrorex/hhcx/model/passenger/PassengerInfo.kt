/*
 * Holds one passenger's identity document, contact and personal details, and lets the object be
 * passed between Android components as a Parcel. writeToParcel writes the sixteen fields as
 * strings, and the nested Creator reads them back by position into the constructor. The static
 * CREATOR field is how the framework finds that Creator, so the write order and the read order
 * must always match.
 */
package com.telrorex.hhcx.model.passenger

import android.os.Parcel
import android.os.Parcelable

data class PassengerInfo(
        //证件分类
        var type: String? = "",
        //姓名
        var realname: String? = "",
        //证件号码
        var id_number: String? = "",
        //国家代码
        var country_code: String? = "",
        //国家
        var country: String? = "",
        //证件有效期
        var valid_date: String? = "",
        //出生年月日
        var birthday: String? = "",
        //性别
        var sex: String? = "",
        //签发城市
        var issue_type: String? = "",
        //签发地
        var issue_area: String? = "",
        //签发时间
        var issue_date: String? = null,
        //证件英文名
        var first_given_name: String? = "",
        //证件英文姓
        var first_sur_name: String? = "",
        var is_self: String? = "",
        //联系电话
        var contact: String? = "",
        //电话号码区号
        var contact_country_code: String? = ""
) : Parcelable {

    /**
     * Writes the fields in constructor order. Adding or moving a property means changing this list
     * and the reads in createFromParcel the same way, or values land in the wrong fields. A null
     * value such as the default issue_date is written as null and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(realname)
        parcel.writeString(id_number)
        parcel.writeString(country_code)
        parcel.writeString(country)
        parcel.writeString(valid_date)
        parcel.writeString(birthday)
        parcel.writeString(sex)
        parcel.writeString(issue_type)
        parcel.writeString(issue_area)
        parcel.writeString(issue_date)
        parcel.writeString(first_given_name)
        parcel.writeString(first_sur_name)
        parcel.writeString(is_self)
        parcel.writeString(contact)
        parcel.writeString(contact_country_code)
    }

    /**
     * Returns 0 because only strings are written and no file descriptors are carried.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PassengerInfo> {
        /**
         * Each readString fills the next constructor parameter by position, mirroring the order
         * used in writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): PassengerInfo {
            return PassengerInfo(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        /**
         * Gives an array of the requested size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<PassengerInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PassengerInfo> = Creator()
    }

}
