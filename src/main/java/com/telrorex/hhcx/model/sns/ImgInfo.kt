package com.telrorex.hhcx.model.sns

import android.os.Parcel
import android.os.Parcelable

/**
 * One picture of a post: the OSS object key and its size in pixels as strings, height before width.
 * The parcel holds the three strings in declaration order.
 */
data class ImgInfo(
    val url: String? = "",
    val h: String? = "",
    val w: String? = ""
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(h)
        dest.writeString(w)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImgInfo> {
        override fun createFromParcel(source: Parcel): ImgInfo {
            // The order must match writeToParcel: url, h, w. Swapping h and w here would silently
            // transpose the picture size.
            return ImgInfo(source.readString(), source.readString(), source.readString())
        }

        override fun newArray(size: Int): Array<ImgInfo?> {
            return arrayOfNulls(size)
        }
    }
}
