// Stand-in for the NetEase Qiyu customer-service SDK (a chat service, not available here): only the members this app calls.
package com.qiyukf.unicorn.api.msg

import android.os.Handler
import android.os.Looper

/** Keeps the sent messages in memory (nothing leaves the device) and tells the open chat screen. */
object MessageService {

    private val messages = mutableListOf<UnicornMessage>()
    private val listeners = mutableListOf<() -> Unit>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun sendMessage(message: UnicornMessage): Boolean {
        synchronized(messages) { messages.add(message) }
        mainHandler.post { listeners.toList().forEach { it() } }
        return true
    }

    /** The messages sent in [sessionId], oldest first. */
    internal fun messagesOf(sessionId: String): List<UnicornMessage> =
        synchronized(messages) { messages.filter { it.sessionId == sessionId } }

    internal fun clear() {
        synchronized(messages) { messages.clear() }
        mainHandler.post { listeners.toList().forEach { it() } }
    }

    internal fun addListener(listener: () -> Unit) { listeners.add(listener) }

    internal fun removeListener(listener: () -> Unit) { listeners.remove(listener) }
}
