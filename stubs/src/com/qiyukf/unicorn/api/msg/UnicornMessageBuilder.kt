// Stand-in for the NetEase Qiyu customer-service SDK (a chat service, not available here): only the members this app calls.
package com.qiyukf.unicorn.api.msg

import com.qiyukf.unicorn.api.Unicorn
import java.io.File

/** Builds the messages the chat sends. */
object UnicornMessageBuilder {

    /** The session of the current user (one per user id; a shared one while nobody is signed in). */
    @JvmStatic
    fun getSessionId(): String = "ysf_" + (Unicorn.currentUser?.userId?.takeIf { it.isNotEmpty() } ?: "guest")

    @JvmStatic
    fun buildImageMessage(sessionId: String?, file: File, displayName: String?): UnicornMessage =
        UnicornMessage(sessionId ?: getSessionId(), UnicornMessage.Type.IMAGE, file = file, displayName = displayName ?: file.name)

    @JvmStatic
    fun buildVideoMessage(file: File, duration: Long, width: Int, height: Int, displayName: String?): UnicornMessage =
        UnicornMessage(getSessionId(), UnicornMessage.Type.VIDEO, file = file, displayName = displayName ?: file.name,
            durationMs = duration, width = width, height = height)

    internal fun buildTextMessage(text: String): UnicornMessage =
        UnicornMessage(getSessionId(), UnicornMessage.Type.TEXT, text = text)
}
