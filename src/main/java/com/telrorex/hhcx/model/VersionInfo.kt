/*
 * Holds nullable version-check fields; defaults, such as period's 7200, apply only when an
 * argument is omitted.
 */
package com.telrorex.hhcx.model

data class VersionInfo (
        val force: Boolean? = false,
        val update: Boolean? = false,
        val period: Long? = 2 * 60 * 60,
        val url: String? = "",
        val updates: String? = "",
        val version: String? = ""
)
