/*
 * Pairs nullable member_benefits permissions with nullable card data.
 */
package com.telrorex.hhcx.model.user

data class VipPermissionResponse(
    val member_benefits: MemberPermission? = null,
    val card: CardDataInfo? = null
)
