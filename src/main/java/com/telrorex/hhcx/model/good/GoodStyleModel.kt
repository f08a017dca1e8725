/*
 * Mutable holder for a name, a choice string and a TagBean list, each defaulting to empty.
 */
package com.telrorex.hhcx.model.good

import com.telrorex.hhcx.model.TagBean

import java.util.ArrayList

data class GoodStyleModel(
        var name:String? = "",
        var choose:String? = "",
        var tags:ArrayList<TagBean>? = ArrayList()
)
