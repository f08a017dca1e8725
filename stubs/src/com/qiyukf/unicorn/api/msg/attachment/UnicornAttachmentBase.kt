// Stand-in for the NetEase Qiyu customer-service SDK (a chat service, not available here): only the members this app calls.
package com.qiyukf.unicorn.api.msg.attachment

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment

/** An attachment carried as its raw JSON text [attach]. */
abstract class UnicornAttachmentBase(@JvmField protected val attach: String?) : MsgAttachment {
    override fun toJson(send: Boolean): String? = attach
}
