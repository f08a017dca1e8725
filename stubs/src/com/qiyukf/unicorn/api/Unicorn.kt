// Stand-in for the NetEase Qiyu customer-service SDK (a chat service, not available here): only the members this app calls.
package com.qiyukf.unicorn.api

import android.view.ViewGroup
import com.qiyukf.unicorn.api.msg.MessageService
import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment

/**
 * Entry point of the customer service. Here it only remembers the user and hands out the local chat
 * screen; no service is contacted.
 */
object Unicorn {

    /** The user set by [setUserInfo], null after [logout]. */
    @Volatile
    var currentUser: YSFUserInfo? = null
        private set

    @JvmStatic
    fun setUserInfo(userInfo: YSFUserInfo?): Boolean {
        currentUser = userInfo
        return true
    }

    /** Forgets the user and the messages of the session. */
    @JvmStatic
    fun logout() {
        currentUser = null
        MessageService.clear()
    }

    /** A chat screen with [title], for [source]; [controls] is shown under the input row. */
    @JvmStatic
    fun newServiceFragment(title: String?, source: ConsultSource?, controls: ViewGroup?): ServiceMessageFragment =
        ServiceMessageFragment.newInstance(title, source, controls)
}
