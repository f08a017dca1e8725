// Stand-in for the NetEase Qiyu customer-service SDK (a chat service, not available here): only the members this app calls.
package com.netease.nimlib.sdk.msg.attachment

/** The custom content of a message, sent as JSON. */
interface MsgAttachment {
    fun toJson(send: Boolean): String?
}
