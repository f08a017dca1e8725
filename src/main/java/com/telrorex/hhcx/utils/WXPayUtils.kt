package com.telrorex.hhcx.utils

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat app payment with a request the server has already signed; the result comes back to
 * wxapi.WXPayEntryActivity.
 */
class WXPayUtils private constructor(private val req: PayReq) {

    /** Sends the PayReq through the WeChat SDK, registered under the request's appId. */
    fun toWXPayNotSign(context: Context) {
        // The third argument, true, turns on the SDK's signature check of the installed WeChat
        // app.
        val api = WXAPIFactory.createWXAPI(context, req.appId, true)
        if (!api.isWXAppInstalled) {
            ToastUtil.showShort("请先安装微信")
            return
        }
        api.registerApp(req.appId)
        api.sendReq(req)
    }

    class WXPayBuilder {
        private val req = PayReq()

        fun setAppId(appId: String?): WXPayBuilder = apply { req.appId = appId }
        fun setPartnerId(partnerId: String?): WXPayBuilder = apply { req.partnerId = partnerId }
        fun setPrepayId(prepayId: String?): WXPayBuilder = apply { req.prepayId = prepayId }
        fun setPackageValue(packageValue: String?): WXPayBuilder = apply { req.packageValue = packageValue }
        fun setNonceStr(nonceStr: String?): WXPayBuilder = apply { req.nonceStr = nonceStr }
        fun setTimeStamp(timeStamp: String?): WXPayBuilder = apply { req.timeStamp = timeStamp }
        fun setSign(sign: String?): WXPayBuilder = apply { req.sign = sign }
        /**
         * The builder's own PayReq is handed over, not a copy, so setters called on the builder
         * afterwards still change it.
         */
        fun build(): WXPayUtils = WXPayUtils(req)
    }
}
