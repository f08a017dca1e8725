/*
 * Carries one nullable token string, defaulting to an empty string.
 */
package com.telrorex.hhcx.model.user

data class TokenResponse(
    val token: String? = ""
)
