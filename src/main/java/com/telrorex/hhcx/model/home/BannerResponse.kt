/*
 * Wraps a list of banner records, which is null when absent.
 */
package com.telrorex.hhcx.model.home

data class BannerResponse(
    val records: ArrayList<BannerInfo>? = null
)
