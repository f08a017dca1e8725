// Stand-in for SmartRefreshLayout 1.x (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** Called when the user pulls the content down far enough and lets go. */
fun interface OnRefreshListener {
    fun onRefresh(refreshLayout: SmartRefreshLayout)
}
