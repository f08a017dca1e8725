/*
 * Shows one card order's detail and drives its next steps: the order id from the intent is sent to
 * the presenter, and presenter callbacks either fill the screen (detailSuccess) or hand off to
 * activation, payment or cancel confirmation. The numeric order status decides every label, icon,
 * badge and button, and button clicks dispatch on the label text that detailSuccess set. Shared
 * fields connect the steps: mOrderId feeds every reload, mPayType is set before a prepay so
 * prepaySuccess picks the right SDK, and mReason is kept for a confirmed re-cancel. Reloads come
 * from the countdown end, cancel success, activity results and bus events, and most of these also
 * post "refresh_order".
 */
package com.telrorex.hhcx.activity.card

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.passenger.AddPassengerActivity
import com.telrorex.hhcx.activity.passenger.HistoryPassengerActivity
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.fragment.common.PayChannelDialogFragment
import com.telrorex.hhcx.fragment.common.SelectReasonDialogFragment
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.model.passenger.PassengerInfo
import com.telrorex.hhcx.model.user.CancelOrderResponse
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.AESCipher
import com.telrorex.hhcx.utils.AliPayUtil
import com.telrorex.hhcx.utils.DateUtils
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.UserManager
import com.telrorex.hhcx.utils.WXPayUtils
import com.telrorex.hhcx.widget.TimeRunTextView
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_card_order_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class CardOrderDetailActivity : BaseMvpActivity<CardOrderDetailContract.View, CardOrderDetailPresenter>(), CardOrderDetailContract.View {
    override fun getContentResId(): Int {
        return R.layout.activity_card_order_detail
    }

    /**
     * Created and attached in initView; every later call uses a safe call, so a callback arriving
     * before that does nothing.
     */
    private var mPresenter: CardOrderDetailPresenter? = null
    var mOrderInfo: OrderDetailInfo? = null
    /**
     * Stays empty when the intent has no "m_data" extra, and in that case no detail request is
     * ever sent.
     */
    var mOrderId = ""
    /**
     * Once set it is never cleared here, so the countdown starts at most once per activity even
     * though detailSuccess runs again after each reload.
     */
    var isTimerRefresh = false
    /**
     * Remembered so that the confirmation dialog in cancelSuccess can resend the same reason.
     */
    var mReason = ""
    /**
     * Overwritten by the pay channel dialog before orderPrepay is called, and read back in
     * prepaySuccess to choose WeChat or Alipay.
     */
    var mPayType = "wx.precreate"

    override fun initView() {
        //返回按钮
        back_iv.setOnClickListener { finish() }
        //设置导航栏
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        mPresenter = CardOrderDetailPresenter()
        mPresenter!!.attachView(this)
        if (intent.hasExtra("m_data")) {
            mOrderId = intent.getStringExtra("m_data") ?: ""
            mPresenter?.getOrderDetail(mOrderId)
        }
    }

    /**
     * Runs again after every reload, so it resets all views and listeners from the new detail
     * instead of changing only what differs.
     */
    override fun detailSuccess(orderDetail: OrderDetailInfo?) {
        mOrderInfo = orderDetail
        // A null detail falls back to status 0, which gives the clock icon, an empty sub text and
        // no buttons.
        val status = orderDetail?.status ?: 0
        findViewById<TextView>(R.id.status).text = StringUtils.getOrderStatus(status, orderDetail?.type ?: "")
        // The icon rule: a negative status shows closed, except -5 (refund done), which shares the
        // done icon with 40..70.
        findViewById<TextView>(R.id.status).setCompoundDrawablesRelativeWithIntrinsicBounds(when {
            status < 0 && status != -5 -> ContextCompat.getDrawable(mContext, R.mipmap.order_close)
            status in 40..70 -> {
                ContextCompat.getDrawable(mContext, R.mipmap.order_done)
            }
            status == -5 ->ContextCompat.getDrawable(mContext, R.mipmap.order_done)
            else -> ContextCompat.getDrawable(mContext, R.mipmap.order_clock)
        }, null, null, null)
        // Example: status 120 with confirm_refund_remain_time gives the "还剩…自动确认退款" text with the
        // duration formatted by DateUtils, and a missing time counts as 0.
        val statusTxt = when {
            status == -20 -> orderDetail?.after_sale?.close_reason
            status in -19..-6 -> "再逛一下，下一件一定是有缘的宝贝～"
            status == -5 -> "已完成退款"
            status == 30 -> "请您尽快完成支付"
            status == 60 -> "您已完成付款，请实名认证以激活卡片"
            status == 70 -> "卡已激活，交易完成"
            status == 120 -> "还剩${DateUtils.getDurationInString(orderDetail?.confirm_refund_remain_time ?: 0)}自动确认退款"
            status == 130 -> "退款中，请您耐心等待"
            else -> ""
        }
        sub_text.text = statusTxt
        // For status 30 the sub text is hidden and the countdown group takes its place.
        sub_text.visibility = if (status == 30) View.GONE else View.VISIBLE
        timer_group.visibility = if (status == 30){
            //开始计时器
            if (orderDetail?.pay_remain_time ?: 0L > 0 && !isTimerRefresh) {
                isTimerRefresh = true
                timer.startTime(orderDetail?.pay_remain_time ?: 0L)
                timer.setTimeViewListener(object : TimeRunTextView.OnTimeViewListener {
                    override fun onTimeStart() {

                    }

                    // When the countdown runs out, the order is reloaded so the screen leaves
                    // status 30, and the list is told to refresh.
                    override fun onTimeEnd() {
                        mPresenter?.getOrderDetail(mOrderId)
                        EventBus.getDefault().post("refresh_order")
                    }
                })
            }
            View.VISIBLE
        } else View.GONE
        // The refund badge is shown for statuses 80 to 150 and for -5; for example 150 shows
        // "退款拒绝" in the FF7457 colour and frame.
        refunding.visibility = if (status in 80..150 || status == -5) View.VISIBLE else View.GONE
        refunding.text = when (status) {
            150 -> "退款拒绝"
            -5 -> "退款成功"
            else -> "退款中"
        }
        refunding.setTextColor(when{
            status == 120 || status == 130 -> ContextCompat.getColor(mContext, R.color.color_FFC672)
            status == 150 -> ContextCompat.getColor(mContext, R.color.color_FF7457)
            else -> ContextCompat.getColor(mContext, R.color.color_14151A)
        })
        refunding.setBackgroundResource(when{
            status == 120 || status == 130 -> R.drawable.bg_null_1_ffc672_0_shape
            status == 150 -> R.drawable.bg_null_1_ff7457_0_shape
            else -> R.drawable.bg_null_1_14151a_0
        })
        // The listener is set even while the badge is hidden; the result comes back with request
        // code 101.
        refunding.setOnClickListener {
            val intent = Intent(mContext, CardRefundDetailActivity::class.java)
            intent.putExtra("m_from", "card")
            intent.putExtra("m_data", mOrderInfo)
            startActivityForResult(intent, 101)
        }
        // Only the first picture is shown. A null, missing or empty list loads the image host alone.
        ImageUtil.displayImage(pic, AppConfig.ImgHostUrl + (orderDetail?.cardData?.pics?.firstOrNull() ?: ""), 0)
        name.text = orderDetail?.name
        val styleName = orderDetail?.cardData?.style_name
        good_style.text = styleName
        good_style.visibility = if (styleName != null && styleName.isEmpty()) View.GONE else View.VISIBLE
        // Statuses below 70, apart from -5, show the refundable tag; otherwise only the part of
        // valid_time before the first space is shown.
        tag_tv.text = if (status < 70 && status !=-5) "未激活有效期内可退" else "有效期至：" + (orderDetail?.cardData?.valid_time?.split(" ")?.get(0))
        good_num.text = "x" + orderDetail?.amount
        price.text = "¥" + StringUtils.formatPrice(orderDetail?.price ?: 0.0)
        // Status 30 and any status below -5 show "应付款"; every other status from -5 up shows "实付款".
        paid.text = when {
            status == 30 -> "应付款："
            status >= -5 -> "实付款："
            else -> "应付款："
        }
        // Above 30 the amount actually paid is shown, and at 30 or below the order total is shown.
        paid_price.text = StringUtils.formatPrice(if (status > 30) orderDetail?.paid ?: 0.0 else orderDetail?.total_price ?: 0.0)
        gift.text = orderDetail?.gifts?.name
        gift_layout.visibility = if (orderDetail?.gifts?.name.isNullOrEmpty()) View.GONE else View.VISIBLE
        order_no.text = orderDetail?.order_id
        // 时间去掉末尾的秒
        if ((orderDetail?.create_time?.length ?: 0) > 3) {
            create_time.text = orderDetail?.create_time?.let { it.substring(0, it.length - 3) }
        }
        pay_way.text = when {
            orderDetail?.pay_type?.startsWith("wx") == true -> "微信支付"
            orderDetail?.pay_type?.startsWith("trade") == true -> "支付宝支付"
            else -> ""
        }
        if ((orderDetail?.pay_time?.length ?: 0) > 3) {
            pay_time.text = orderDetail?.pay_time?.let { it.substring(0, it.length - 3) }
        }
        if ((orderDetail?.deal_time?.length ?: 0) > 3) {
            active_time.text = orderDetail?.deal_time?.let { it.substring(0, it.length - 3) }
        }
        // Payment details are shown only after status 30, and activation details only at status
        // 70.
        pay_group.visibility = if (status <= 30) View.GONE else View.VISIBLE
        active_group.visibility = if (status == 70) View.VISIBLE else View.GONE
        // Status 30 offers pay and 60 offers activate; any other status hides the first button.
        when (status) {
            30 -> {
                btn1.text = "付款"
                btn1.visibility = View.VISIBLE
            }
            60 -> {
                btn1.text = "激活"
                btn1.visibility = View.VISIBLE
            }
            else -> {
                btn1.text = ""
                btn1.visibility = View.GONE
            }
        }
        // Cancel comes first for unpaid orders; otherwise refund is offered only when the card
        // flag is "1" and a positive amount was paid.
        if (status == 30) {
            btn2.text = "取消订单"
            btn2.visibility = View.VISIBLE
        } else if (orderDetail?.cardData?.card_can_refund == "1" && (orderDetail.paid ?: 0.0) > 0) {
            btn2.text = "申请退款"
            btn2.visibility = View.VISIBLE
        } else {
            btn2.text = ""
            btn2.visibility = View.GONE
        }
        // The click decides what to do from the button text, so these strings must match the
        // labels set above; isFastClick drops rapid repeat taps.
        btn1.setOnClickListener {
            if (QuickClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            when {
                // Only the order id is sent; the answer comes back in activeCerSuccess.
                btn1.text == "激活" -> mPresenter?.getActiveCer(VipCardInfo(null, orderDetail?.order_id))
                btn1.text == "付款" -> showPayDialog()
            }
        }

        btn2.setOnClickListener {
            when {
                btn2.text == "申请退款" -> {
                    val intent = Intent(mContext, CardRefundActivity::class.java)
                    intent.putExtra("m_from", "card")
                    intent.putExtra("m_data", mOrderInfo)
                    // Request code 100; a RESULT_OK from it reloads the order in onActivityResult.
                    startActivityForResult(intent, 100)
                }
                btn2.text == "取消订单" -> showReasonDialog()
            }
        }

    }

    /**
     * With no saved certificates the user goes to add a passenger; otherwise each certificate is
     * decrypted with the user token and its own iv, parsed into PassengerInfo, and the filled list
     * is passed to the history screen.
     */
    override fun activeCerSuccess(certificates: ArrayList<CertificateInfo>?, vipCardInfo: VipCardInfo) {
        if (certificates.isNullOrEmpty()) {
            val intent = Intent(mContext, AddPassengerActivity::class.java)
            intent.putExtra("title", "绑定乘机人")
            intent.putExtra("m_date", vipCardInfo)
            startActivity(intent)
        } else {
            for (certificateInfo in certificates) {
                certificateInfo.passengerInfo = Gson().fromJson(
                        AESCipher.aesDecryptString(certificateInfo.data,
                                UserManager.getUserToken(),
                                certificateInfo.iv),
                        object : TypeToken<PassengerInfo>() {
                        }.type)
            }
            val intent = Intent(mContext, HistoryPassengerActivity::class.java)
            intent.putExtra("m_data", certificates)
            intent.putExtra("m_date", vipCardInfo)
            startActivity(intent)
        }
    }

    override fun prepaySuccess(response: OrderResponse?) {
        // The SDK is chosen by the last channel picked in showPayDialog; any other mPayType value
        // starts no payment.
        if (mPayType == "wx.precreate") {
            WXPayUtils.WXPayBuilder()
                    .setAppId(response?.prepay?.appPayRequest?.appid) // 微信开放平台审核通过的应用APPID
                    .setPartnerId(response?.prepay?.appPayRequest?.partnerid) //  商户号
                    .setPrepayId(response?.prepay?.appPayRequest?.prepayid) // 预支付交易会话ID
                    .setPackageValue("Sign=WXPay")
                    .setNonceStr(response?.prepay?.appPayRequest?.noncestr)
                    .setTimeStamp(response?.prepay?.appPayRequest?.timestamp.toString()) // 时间戳
                    .setSign(response?.prepay?.appPayRequest?.sign)
                    .build().toWXPayNotSign(this)
        }
        if (mPayType == "trade.precreate") {
            // Alipay takes the single orderStr from the same prepay response instead of the
            // separate WeChat fields.
            AliPayUtil.commonPayCarV2(mContext, "card", response?.prepay?.appPayRequest?.orderStr, response)
        }
    }

    private fun showPayDialog() {
        // Picking a channel stores it first and then asks the presenter to prepay this order.
        val dialog = PayChannelDialogFragment.newInstance { payType ->
            mPayType = payType
            mPresenter?.orderPrepay(payType, mOrderId)
        }
        dialog.show(supportFragmentManager, "payChannelDialog")
    }

    private fun showReasonDialog() {
        // The chosen reason is stored before the request so that a confirmed retry uses the same
        // text.
        val dialog = SelectReasonDialogFragment.newInstance(arrayListOf("太贵了", "不小心拍错了", "暂时不需要了", "重复下单了", "其他"),
                { reason ->
                    mReason = reason
                    mPresenter?.cancelOrder(mOrderId, reason)
                })
        dialog.show(supportFragmentManager, "reasonDialog")
    }

    override fun cancelSuccess(response: CancelOrderResponse?) {
        // The server can ask for confirmation: the message is shown, and "confirm" repeats the
        // cancel with the stored reason plus "1", while "cancel" leaves the order as it is.
        if (response?.need_confirm == true) {
            val builder = AlertDialog.Builder(mContext)
            builder.setMessage(response.info)
            builder.setPositiveButton(getString(R.string.confirm)) { _, _ ->
                mPresenter?.cancelOrder(mOrderId, mReason, "1")
            }
            builder.setNegativeButton(getString(R.string.cancel), null)
            builder.show()
        } else {
            // On a plain success the list is told to refresh and this screen reloads to show the
            // new status.
            EventBus.getDefault().post("refresh_order")
            ToastUtil.showShort("取消成功")
            mPresenter?.getOrderDetail(mOrderId)
        }
    }

    /**
     * Handles every String event on the main thread: "to_order_detail" closes the screen, and
     * "refresh_order" is ignored because the other branch posts it itself and would otherwise
     * loop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(event: String) {
        when (event) {
            "to_order_detail" -> finish()
            "refresh_order" -> return
            else -> {
                mPresenter?.getOrderDetail(mOrderId)
                EventBus.getDefault().post("refresh_order")
            }
        }
    }

    /**
     * Any RESULT_OK, from request 100 or 101, reloads the order and asks the list to refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            mPresenter?.getOrderDetail(mOrderId)
            EventBus.getDefault().post("refresh_order")
        }
    }
}
