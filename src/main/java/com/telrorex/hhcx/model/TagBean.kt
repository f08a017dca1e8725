/*
 * Named tag whose checked flag is mutable, so its selection can be toggled in place.
 */
package com.telrorex.hhcx.model

data class TagBean(val name: String? = "", var isChecked: Boolean? = false)
