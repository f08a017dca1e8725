/*
 * Startup data: a required default card id and an auditing flag that defaults to false.
 */
package com.telrorex.hhcx.model

data class InitInfo(
    val default_card_id: String,
    val auditing: Boolean = false
)
