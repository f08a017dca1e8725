package com.telrorex.hhcx.wxapi

import android.content.Intent
import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * The screen WeChat opens with its answer to a payment that WXPayUtils sent: posts "pay_success"
 * when it is paid and "pay_filed" otherwise (CardPayActivity and OrderListActivity read them), and
 * closes.
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun getContentResId(): Int = R.layout.activity_wx_pay_entry

    override fun initView() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        // Closes at once when the intent isn't an answer handleIntent accepts.
        if (api?.handleIntent(intent, this) != true) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Same check for an answer delivered to an open screen.
        if (api?.handleIntent(intent, this) != true) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // Only payment answers post an event. Any other type just closes.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Every non-OK errCode (cancel, failure) posts "pay_filed". Subscribers compare these
            // exact strings, so the spelling must stay.
            EventBus.getDefault().post(if (resp.errCode == BaseResp.ErrCode.ERR_OK) "pay_success" else "pay_filed")
        }
        finish()
    }
}
