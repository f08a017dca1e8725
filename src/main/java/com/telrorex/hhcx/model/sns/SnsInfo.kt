/*
 * Carries one social post (ids, author, text, counts, liked flag and an image list) across Android
 * Parcels. writeToParcel writes the ten strings in constructor order, then liked, then pics.
 * Creator.createFromParcel reads them back in exactly that order, so both methods must change
 * together.
 */
package com.telrorex.hhcx.model.sns

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

/**
 * 类描述：社交信息
 */
data class SnsInfo(
        val bbs_subject_id: String? = "",
        val user_id: String? = "",
        val title: String? = "",
        val content: String? = "",
        val nickname: String? = "",
        val head_img: String? = "",
        val create_time: String? = "",
        val like_num: String? = "0",
        val comment_num: String? = "0",
        val status: String? = "",
        val liked: Boolean? = false,
        val pics: ArrayList<ImgInfo>?
) : Parcelable {


    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(bbs_subject_id)
        out.writeString(user_id)
        out.writeString(title)
        out.writeString(content)
        out.writeString(nickname)
        out.writeString(head_img)
        out.writeString(create_time)
        out.writeString(like_num)
        out.writeString(comment_num)
        out.writeString(status)
        // A null liked writes only a 0 presence marker; otherwise it writes 1 and then the value
        // as 1 or 0, so true becomes 1,1 and false becomes 1,0.
        if (liked == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt((if (liked!!) 1 else 0))
        }
        // A null pics writes 0; otherwise it writes 1, then the size, then each ImgInfo's own
        // data. An empty list writes 1,0 and reads back as an empty list, not null.
        if (pics == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(pics!!.size)
            pics.forEach {
                it.writeToParcel(out, flags)
            }

        }
    }

    /**
     * Returns 0 because no special contents such as file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SnsInfo> {

        /**
         * Reads must follow writeToParcel's order exactly; a field moved or added on one side only
         * shifts every later value.
         */
        override fun createFromParcel(parcel: Parcel): SnsInfo {
            return SnsInfo(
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
                    if (parcel.readInt() == 0) null else
                        parcel.readInt() != 0
                    ,

                    if (parcel.readInt() == 0) null else
                        parcel.readInt().let { size ->
                            ArrayList<ImgInfo>(size).apply {
                                // Reads one ImgInfo per counted entry, relying on ImgInfo's own
                                // read matching its writeToParcel.
                                repeat(size) {
                                    this.add(ImgInfo.CREATOR.createFromParcel(parcel))
                                }
                            }
                        }
            )
        }

        override fun newArray(size: Int): Array<SnsInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SnsInfo> = Creator()
    }
}
