/*
 * Pairs optional inactive and active CardPermission values, each null by default.
 */
package com.telrorex.hhcx.model.user

data class CardDataInfo(val inactive: CardPermission? = null,
                        val active: CardPermission? = null)
