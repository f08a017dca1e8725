package com.telrorex.hhcx.model.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * description : 返回的权益信息
 */
@Parcelize
data class CardData(val valid_time: String = "",  //有效日期
        val return_type: String = "",  //退票类型
        val card_can_refund: String = "",  //是否可以退票
        val pics: ArrayList<String>? = ArrayList(),  //权益图片集合
        val style_name: String? = ""
        //样式名称
) : Parcelable
