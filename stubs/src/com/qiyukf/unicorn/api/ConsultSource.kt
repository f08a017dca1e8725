// Stand-in for the NetEase Qiyu customer-service SDK (a chat service, not available here): only the members this app calls.
package com.qiyukf.unicorn.api

/** Where a consultation starts: a page address, its title, and free custom text. */
class ConsultSource(val sourceUri: String?, val sourceTitle: String?, val custom: String?)
