// Stand-in for the NetEase Qiyu customer-service SDK (a chat service, not available here): only the members this app calls.
package com.qiyukf.unicorn.api

/** The signed-in user as told to the customer service: id, token, and a JSON list of profile items. */
class YSFUserInfo {
    var userId: String? = null
    var authToken: String? = null
    var data: String? = null
}
