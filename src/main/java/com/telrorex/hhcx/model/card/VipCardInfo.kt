/*
 * Holds one card record, with every scalar value kept as a nullable string plus an optional list
 * of CertificateInfo entries, and makes it Parcelable. writeToParcel writes fourteen strings, then
 * the list, then four more strings. Creator.createFromParcel reads them back by position straight
 * into the constructor. A field added, removed or reordered must therefore change both methods
 * together, or every later field shifts.
 */
package com.telrorex.hhcx.model.card

import android.os.Parcel
import android.os.Parcelable

import com.telrorex.hhcx.model.user.CertificateInfo

import java.util.ArrayList

data class VipCardInfo(val card_id:String? = "", //	是否必传	描述	备注
                                val order_id:String? = "", //	是	订单id
                                val type:String? = "",  //	是	权益卡类型
                                val card_define_id:String? = "", //	是	权益卡id
                                val user_id:String? = "",	//是	用户id
                                val create_time:String? = "", //	是	创建时间
                                val active_time:String? = "",	//是	激活时间
                                val valid_time:String? = "",	//	是	有效期
                                val lock_time:String? = "",	//	是	锁定时间
                                val balance:String? = "",	//	是	卡余额
                                val times:String? = "",	//	是	权益卡总次数
                                val total_charge:String? = "", // 	是	购卡总价
                                val pic:String? = "",		//	是	权益卡头图
                                val flight_number:String? = "",		//	是	投保航班号
                                val credentials:ArrayList<CertificateInfo>? = arrayListOf(),	//	是	投保人列表
                                val status:String? = "",	//	是	权益卡状态
                                val remain_times:String? = "",	//	是	剩余次数
                                val used_times:String? = "",	//	是	已使用次数
                                val need_active:String? = ""		//	是	是否需要激活
                        ):Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(card_id)
                parcel.writeString(order_id)
                parcel.writeString(type)
                parcel.writeString(card_define_id)
                parcel.writeString(user_id)
                parcel.writeString(create_time)
                parcel.writeString(active_time)
                parcel.writeString(valid_time)
                parcel.writeString(lock_time)
                parcel.writeString(balance)
                parcel.writeString(times)
                parcel.writeString(total_charge)
                parcel.writeString(pic)
                parcel.writeString(flight_number)
                // The list uses a presence flag and then a count. Null writes just 0, an empty
                // list writes 1,0, and a two-entry list writes 1,2 followed by both entries. Null
                // and empty therefore come back as different values.
                if (credentials == null){
                        parcel.writeInt(0)
                }else{
                        parcel.writeInt(1)
                        parcel.writeInt(credentials.size)
                        credentials.forEach {
                                // writeParcelable stores each entry's class name with its data,
                                // which is why the reader has to supply CertificateInfo's class
                                // loader to recreate it.
                                parcel.writeParcelable(it, flags)
                        }
                }
                parcel.writeString(status)
                parcel.writeString(remain_times)
                parcel.writeString(used_times)
                parcel.writeString(need_active)
        }

        override fun describeContents(): Int {
                return 0
        }

        class Creator : Parcelable.Creator<VipCardInfo> {
                /**
                 * Arguments are taken in constructor order, so the position of each readString
                 * call decides which property it fills. The credentials read is fifteenth to match
                 * the writer.
                 */
                override fun createFromParcel(parcel: Parcel): VipCardInfo {
                        return VipCardInfo(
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
                                if (parcel.readInt()==0)null else ArrayList<CertificateInfo>().apply {
                                        // The count is read only when the flag was nonzero. A size
                                        // of 0 yields an empty list rather than null.
                                        val size = parcel.readInt()
                                        repeat(size){
                                                // The !! turns a null entry into a
                                                // NullPointerException, so a list rebuilt here holds
                                                // only non-null CertificateInfo objects.
                                                add(parcel.readParcelable(CertificateInfo::class.java.classLoader)!!)
                                        }
                                },
                                parcel.readString(),
                                parcel.readString(),
                                parcel.readString(),
                                parcel.readString())
                }

                /**
                 * Returns an array of the requested length with every slot null.
                 */
                override fun newArray(size: Int): Array<VipCardInfo?> {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<VipCardInfo> = Creator()
        }
}
