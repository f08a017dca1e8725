// Stand-in for the NetEase Qiyu customer-service SDK (a chat service, not available here): only the members this app calls.
package com.qiyukf.unicorn.api.msg

import java.io.File

/** One chat message: text, or an image / a video file with its size and length. */
class UnicornMessage(
    val sessionId: String,
    val type: Type,
    val text: String? = null,
    val file: File? = null,
    val displayName: String? = null,
    val durationMs: Long = 0,
    val width: Int = 0,
    val height: Int = 0,
    val time: Long = System.currentTimeMillis()
) {
    enum class Type { TEXT, IMAGE, VIDEO }
}
