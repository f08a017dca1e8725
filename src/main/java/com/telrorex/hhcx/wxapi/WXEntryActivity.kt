/*
 * Receives WeChat's callback intents. handleIntent in onCreate and onNewIntent routes each one to
 * onReq or onResp. Only an authorized SendAuth response with a non-empty code is posted, as a
 * plain String, on the default EventBus. Every path ends by finishing the activity.
 */
package com.telrorex.hhcx.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * The screen WeChat opens with its answer to LoginActivity's SendAuth request: an authorized
 * login's code goes to LoginActivity as an EventBus String; then it closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        // When handleIntent cannot handle the intent, no callback will run, so the activity closes
        // itself here.
        if (api?.handleIntent(intent, this) != true) finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Denied or cancelled logins, other response types and empty codes post nothing, so a
        // subscriber simply never hears from this screen.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrEmpty()) {
            EventBus.getDefault().post(resp.code)
        }
        finish()
    }
}
