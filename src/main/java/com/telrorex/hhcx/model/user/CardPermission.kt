/*
 * Holds before and valid integers, both zero by default, plus a before_notice string.
 */
package com.telrorex.hhcx.model.user

data class CardPermission(val before: Int = 0,
                          val valid: Int = 0,
                          val before_notice: String = "")
