/*
 * Describes one banner record; every field is a nullable string defaulting to empty.
 */
package com.telrorex.hhcx.model.home

data class BannerInfo(
    val file_path: String? = "",
    val brief: String? ="",
    val title: String? ="",
    val open_way: String? ="",
    val source_id: String? ="",
    val link: String? = "",
)
