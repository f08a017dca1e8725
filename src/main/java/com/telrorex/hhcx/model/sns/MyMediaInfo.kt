package com.telrorex.hhcx.model.sns

import android.os.Parcelable
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.parcelize.Parcelize

/**
 * One picture of the edit grid: either already posted (webImg) or newly picked (localImg).
 */
@Parcelize
data class MyMediaInfo(
    var webImg: ImgInfo? = null,
    var localImg: LocalMedia? = null
) : Parcelable
