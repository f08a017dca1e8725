/*
 * Starts an Alipay payment on a background thread with PayTask.payV2 and hands the result map back
 * through a Handler. The handler shows a toast for the outcome and then either opens
 * OrderSuccessActivity or posts "pay_filed" on the default EventBus. The activity, type and order
 * from the latest call are kept in object fields until the result arrives, so a second call made
 * before the first is answered overwrites what the first result will use.
 */
package com.telrorex.hhcx.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.telrorex.hhcx.activity.flight.OrderSuccessActivity
import com.telrorex.hhcx.model.flight.OrderResponse
import org.greenrobot.eventbus.EventBus

object AliPayUtil {

    private var mContext: Activity? = null
    private var mOrderResponse: OrderResponse? = null
    private var mType: String? = ""

    @SuppressLint("StaticFieldLeak")

    private const val SDK_PAY_FLAG = 1

    // 支付宝支付
    fun commonPayCarV2(context: Activity?, type: String?, payStr: String?, orderResponse: OrderResponse?) {
        mContext = context
        mType = type
        mOrderResponse = orderResponse
        // payV2 blocks until the payment flow finishes, which is why it runs on its own thread
        // rather than the caller's.
        val payRunnable = Runnable { // 构造PayTask 对象
            val alipay = PayTask(context)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(payStr, true)
            LogUtil.e("支付宝支付结果：", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        // 在子线程中调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    // 支付状态
    private var resultStatus = ""

    // 支付结果返回
    private var resultMsg = ""

    /**
     * With no Looper argument, this Handler binds to the Looper of the thread that first
     * initializes AliPayUtil, so handleMessage runs on that thread. When the object is first used
     * from UI code, that is the main thread.
     */
    private val mHandler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    val resultInfo = payResult.result
                    LogUtil.e("支付宝支付结果回调：$resultInfo")
                    resultStatus = payResult.resultStatus
                    resultMsg = payResult.memo
                    // "9000" opens the success screen with m_from and m_data. "6001" and every
                    // other status post "pay_filed", and any status other than these two shows the
                    // SDK's memo text as the toast.
                    when (resultStatus) {
                        "9000" -> {
                            ToastUtil.showShort("支付完成")
                            if (mContext != null){
                                val intent = Intent(mContext,OrderSuccessActivity::class.java)
                                intent.putExtra("m_from",mType)
                                intent.putExtra("m_data",mOrderResponse)
                                mContext!!.startActivity(intent)
                            }
                        }
                        "6001" -> {
                            ToastUtil.showShort("支付未完成")
                            EventBus.getDefault().post("pay_filed")
                        }
                        else -> {
                            ToastUtil.showShort(resultMsg)
                            EventBus.getDefault().post("pay_filed")
                        }
                    }
                    // The activity is let go once its payment is answered.
                    mContext = null
                }
                else -> {}
            }
        }
    }
}
