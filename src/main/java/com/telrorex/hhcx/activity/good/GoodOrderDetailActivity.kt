/*
 * Shows one goods order, loaded by the id passed in the "m_data" extra, and offers the actions its
 * status allows. The presenter is created and attached in initView, and it fetches the detail,
 * which arrives in detailSuccess. detailSuccess redraws every view from the numeric status and the
 * type string and wires the buttons. Pay, cancel, receipt, refund and timer actions go back
 * through the presenter. Each successful change reloads the detail and posts "refresh_order" on
 * EventBus so other screens can refresh.
 */
package com.telrorex.hhcx.activity.good

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.card.CardRefundActivity
import com.telrorex.hhcx.activity.card.CardRefundDetailActivity
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.fragment.common.PayChannelDialogFragment
import com.telrorex.hhcx.fragment.common.SelectReasonDialogFragment
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.model.good.ExpResponse
import com.telrorex.hhcx.model.user.CancelOrderResponse
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.AddressAreaUtils
import com.telrorex.hhcx.utils.AliPayUtil
import com.telrorex.hhcx.utils.DateUtils
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.WXPayUtils
import com.telrorex.hhcx.widget.TimeRunTextView
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_good_order_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述：商品订单详情
 */
@BindEventBus
class GoodOrderDetailActivity : BaseMvpActivity<GoodOrderDetailContract.View, GoodOrderDetailPresenter>(), GoodOrderDetailContract.View {

    /**
     * Its own presenter, created and attached in initView; every later request goes through this
     * reference.
     */
    private var mPresenter: GoodOrderDetailPresenter? = null
    /**
     * Latest loaded order; the click handlers read it when they run, so they always use the most
     * recent detail.
     */
    var mOrderInfo : OrderDetailInfo ? = null
    /**
     * Order id from the launching intent; it stays empty when the "m_data" extra is missing.
     */
    var mOrderId  = ""
    /**
     * Kept so the second, confirming cancel request in cancelSuccess can resend the reason the
     * user picked.
     */
    var mReason = ""
    /**
     * Channel of the last prepay request; prepaySuccess reads it to choose the payment SDK, so it
     * must be set before orderPrepay is called.
     */
    var mPayType = "wx.precreate"

    override fun getContentResId(): Int {
        return R.layout.activity_good_order_detail
    }

    override fun initView() {

        back_iv.setOnClickListener { finish() }

        setToolBar()
        StatusBarUtil.setLightMode(mContext)

        mPresenter = GoodOrderDetailPresenter()
        mPresenter!!.attachView(this)

        // Without this extra no detail is requested and the views keep their layout defaults.
        if (intent.hasExtra("m_data")) {
            mOrderId = intent.getStringExtra("m_data") ?: ""
            mPresenter?.getOrderDetail(mOrderId)
        }

    }

    override fun detailSuccess(info: OrderDetailInfo?) {

        mOrderInfo = info

        if (info?.need_delivery == "1") {
            address_layout.visibility = View.VISIBLE
            address.text = AddressAreaUtils.getArea(mContext, mOrderInfo?.address?.area_id ?: "") + "${mOrderInfo?.address?.address}"
            address_person.text = "${mOrderInfo?.address?.realname}\r\r${mOrderInfo?.address?.mobile}"
        } else {
            address_layout.visibility = View.GONE
        }

        // A missing status becomes 0, which takes the clock icon below and the label for status 0.
        val orderStatus: Int = info?.status ?: 0
        val type: String = info?.type ?: ""
        status.text = StringUtils.getOrderStatus(orderStatus, type)
        status.setCompoundDrawablesRelativeWithIntrinsicBounds(
            when {
                // The order of branches matters: below -5 shows closed, 40 to 70 and exactly -5
                // show done, and anything else, such as 30, 80 or 0, shows the clock.
                orderStatus < -5 -> ContextCompat.getDrawable(mContext, R.mipmap.order_close)
                orderStatus in 40..70 -> ContextCompat.getDrawable(mContext, R.mipmap.order_done)
                -5 == info?.status -> {
                    ContextCompat.getDrawable(mContext, R.mipmap.order_done)
                }
                else -> ContextCompat.getDrawable(mContext, R.mipmap.order_clock)
            }, null, null, null
        )

        sub_text.text = when(info?.status) {
            10 -> "等待客服确认"
            30 -> "请您尽快完成支付"
            40 -> "您已完成付款，等待商家发货"
            50 -> {
                if (info?.type == "8") "等待客服确认" else "等待商家发货"
            }
            // Type "8" orders skip the receipt countdown; other types show the remaining
            // confirm-issue time formatted by DateUtils.
            60 -> {
                if (info?.type == "8") {
                    "等待出行"
                } else {
                    "还剩" + DateUtils.getDurationInString(info?.confirm_issue_remain_time ?: 0) + "自动确认收货"
                }
            }
            70 -> "恭喜您的订单交易成功"
            80 -> "客服会尽快处理您的需求，请耐心等待"
            90 -> "请退货并填写物流信息"
            100 -> "请等待商家收货\r还剩${DateUtils.getDurationInString(info?.confirm_return_remain_time ?: 0)}自动确认收货"
            110 -> "还剩${DateUtils.getDurationInString(info?.confirm_refund_remain_time ?: 0)}自动确认退款"
            120 -> "还剩${DateUtils.getDurationInString(info?.confirm_refund_remain_time ?: 0)}自动确认退款"
            130 -> "退款中，请您耐心等待"
            140 -> "因您取消了退款申请，退款关闭，交易正常进行。"
            150 -> "如需要可重新提交退款申请"
            -5 -> "已完成退款"
            in -19 .. -6 -> "再逛一下，下一件一定是有缘的宝贝～"
            -20 -> info?.after_sale?.close_reason
            else -> ""
        }
        // While payment is pending, the countdown group replaces this text.
        sub_text.visibility = if (info?.status == 30) View.GONE else View.VISIBLE

        timer_group.visibility = if (info?.status == 30) View.VISIBLE else View.GONE
        if (info?.status == 30) {
            // The countdown starts only for a positive remaining time. When it ends, the order is
            // reloaded and other screens are told to refresh, because the server may have changed
            // the status.
            info?.pay_remain_time?.let {
                if (it > 0) {
                    // 待支付倒计时
                    timer.startTime(it)
                    // 倒计时结束后刷新订单
                    timer.setTimeViewListener(object : TimeRunTextView.OnTimeViewListener {
                        override fun onTimeStart() { }

                        override fun onTimeEnd() {
                            mPresenter?.getOrderDetail(mOrderId)
                            EventBus.getDefault().post("refresh_order")
                        }

                    })
                }
            }
        }

        // 快递信息
        exp_layout.visibility = if ((info?.status == 60 || info?.status == 70) && info?.need_delivery == "1") View.VISIBLE else View.GONE
        // Tracking is requested only for delivered or completed orders that need delivery; the
        // result fills the tracking row in expSuccess.
        if ((info?.status == 60 || info?.status == 70) && info?.need_delivery == "1") {
            mPresenter?.getExpInfo(mOrderInfo?.order_id ?: "")
        }

        // 退款状态
        refunding.visibility = if ((info?.status in 80..150) || info?.status == -5) View.VISIBLE else View.GONE
        // Statuses -5 and 150 get their own label, colour and frame; every other status in 80..150
        // shows the in-progress style.
        refunding.text = when(info?.status) {
            -5 -> "退款成功"
            150 -> "退款拒绝"
            else -> "退款中"
        }
        refunding.setTextColor(when(info?.status) {
            -5 -> ContextCompat.getColor(mContext, R.color.color_14151A)
            150 -> ContextCompat.getColor(mContext, R.color.color_FF7457)
            else -> ContextCompat.getColor(mContext, R.color.color_FFC672)
        })
        refunding.setBackgroundResource(when(info?.status) {
            -5 -> R.drawable.bg_null_1_14151a_0
            150 -> R.drawable.bg_null_1_ff7457_0_shape
            else -> R.drawable.bg_null_1_ffc672_0_shape
        })
        refunding.setOnClickListener {
            // For statuses 120, 130, 150 and -5 with no return reason, the card refund detail
            // screen opens (request 101). Every other case opens the goods refund detail screen
            // (request 102).
            if (mOrderInfo?.status == 120
                || mOrderInfo?.status == 130
                || mOrderInfo?.status == 150
                || mOrderInfo?.status == -5) {

                //没有退货原因时，进入退款详情页
                if (mOrderInfo?.after_sale?.apply_return_reason.isNullOrEmpty()) {
                    val intent = Intent(mContext, CardRefundDetailActivity::class.java)
                    intent.putExtra("m_from", "good")
                    intent.putExtra("m_data", mOrderInfo)
                    startActivityForResult(intent, 101)
                    return@setOnClickListener
                }
            }
            val intent = Intent(mContext, GoodRefundDetailActivity::class.java)
            intent.putExtra("m_data", mOrderInfo)
            startActivityForResult(intent, 102)
        }

        //商品信息
        ImageUtil.displayImage(pic, AppConfig.ImgHostUrl + (info?.goodsData?.pics?.firstOrNull() ?: ""), 0)
        // The gift tag appears only for type "6" with a price of exactly 0.0.
        gift_tag.visibility = if (mOrderInfo?.type == "6" && info?.price == 0.0) View.VISIBLE else View.GONE
        name.text = info?.name ?: ""
        brand.visibility = if (info?.type == "5" || info?.type == "6") View.VISIBLE else View.GONE
        brand.text = info?.goodsData?.brand_name ?: ""
        good_style.text = info?.goodsData?.style_name ?: ""
        // A null style name leaves the row visible with empty text; only an empty string hides it.
        good_style.visibility = if (info?.goodsData?.style_name?.isEmpty() == true) View.GONE else View.VISIBLE

        // 退货标签
        tag_tv.text = if (info?.goodsData?.return_type == "1") "7天无理由退货" else "不支持退货"

        // 商品数量
        good_num.text = "x${info?.amount}"
        // 商品价格
        price.text = "¥${StringUtils.formatPrice(info?.price ?: 0.0)}"

        // 应付款
        paid.text = when {
            // The label says payable at status 30 and paid from -5 upward, so 40, 0 and -5 read
            // "paid" while -10 reads "payable".
            info?.status == 30 -> "应付款："
            (info?.status ?: 0) >= -5 -> "实付款："
            else -> "应付款："
        }
        // Above status 30 the paid amount is shown; otherwise the total price, so status 30 shows
        // the total and 40 shows the paid value.
        paid_price.text = StringUtils.formatPrice(if ((info?.status ?: 0) > 30) info?.paid ?: 0.0 else info?.total_price ?: 0.0)

        // 赠品
        val gift = info?.gifts?.name
        this.gift.text = gift
        // The gift row is hidden when there are no gifts or the gift name is null or empty.
        gift_layout.visibility = if (gift.isNullOrEmpty()) View.GONE else View.VISIBLE

        // 订单编号
        order_no.text = info?.order_id

        // 创建时间
        val createTime = info?.create_time ?: ""
        // Drops the last three characters when the text is longer than three, so "10:20:30" shows
        // as "10:20"; shorter values stay unchanged.
        create_time.text =  if (createTime.length > 3) createTime.substring(0, createTime.length - 3) else createTime
        // 支付方式
        val payType = info?.pay_type ?: ""
        // The channel is inferred from the prefix, matching the "wx.precreate" and
        // "trade.precreate" values; any other prefix leaves the field blank.
        pay_way.text = when {
            payType.startsWith("wx") -> "微信支付"
            payType.startsWith("trade") -> "支付宝支付"
            else -> ""
        }
        // 支付时间
        val payTime = info?.pay_time ?: ""
        pay_time.text =  if (payTime.length > 3) payTime.substring(0, payTime.length - 3) else payTime

        // 支付相关信息
        pay_group.visibility = if ((info?.status ?: 0) <= 30) {if (info?.status == -5) View.VISIBLE else View.GONE} else {View.VISIBLE}

        //成交时间
        deal_group.visibility = if (info?.status == 70) View.VISIBLE else View.GONE
        val dealTime = info?.deal_time ?: ""
        deal_time.text =  if (dealTime.length > 3) dealTime.substring(0, dealTime.length - 3) else dealTime

        // 按钮1
        btn1.text = when (info?.status) {
            // Each branch sets the visibility as a side effect and returns the label. The click
            // handler below matches these exact label strings, so a label must change in both
            // places.
            30 -> {
                btn1.visibility = View.VISIBLE
                "付款"
            }
            40, 50, 60 -> {
                // A refund can be requested before completion only when the goods allow returns
                // (return_type "1").
                mOrderInfo?.goodsData?.return_type.let {
                    return@let if (it == "1") {
                        btn1.visibility = View.VISIBLE
                        "申请退款"
                    } else {
                        btn1.visibility = View.GONE
                        ""
                    }
                }
            }
            70 -> {
                when {
                    // Completed type "8" orders never offer a refund, whatever their return type.
                    info?.type == "8" -> {
                        btn1.visibility = View.GONE
                        ""
                    }
                    mOrderInfo?.goodsData?.return_type == "1" -> {
                        btn1.visibility = View.VISIBLE
                        "申请退款"
                    }
                    else -> {
                        btn1.visibility = View.GONE
                        ""
                    }
                }
            }
            else -> {
                btn1.visibility = View.GONE
                ""
            }
        }

        // 按钮2
        btn2.text = when (info?.status) {
            30 -> {
                btn2.visibility = View.VISIBLE
                "取消订单"
            }
            60 -> {
                // Type "8" orders have no receipt step, so the button stays hidden at status 60.
                if (info?.type != "8") {
                    btn2.visibility = View.VISIBLE
                    "确认收货"
                } else {
                    btn2.visibility = View.GONE
                    ""
                }
            }
            else -> {
                btn2.visibility = View.GONE
                ""
            }
        }

        // 付款/申请退款
        btn1.setOnClickListener(View.OnClickListener {
            // Repeated taps inside QuickClickUtils' window are ignored, so the dialog or refund
            // screen opens only once.
            if (QuickClickUtils.isFastClick()) return@OnClickListener
            if (btn1.text == "付款") {
                showPayDialog()
            } else if (btn1.text == "申请退款") {
                val intent = Intent(mContext, CardRefundActivity::class.java)
                intent.putExtra("m_from", "good")
                intent.putExtra("m_data", mOrderInfo)
                // Request code 100; a RESULT_OK reply reloads the order in onActivityResult.
                startActivityForResult(intent, 100)
            }
        })

        // 确认收货/取消订单
        btn2.setOnClickListener {
            // Receipt is confirmed in a dialog first; only the positive button sends
            // confirmReceipt, whose success reaches receiptSuccess.
            if (btn2.text == "确认收货") {
                val builder = AlertDialog.Builder(mContext)
                builder.setMessage("确认收货？")
                builder.setNegativeButton(getString(R.string.cancel), null)
                builder.setPositiveButton(getString(R.string.confirm)
                ) { _, _ ->
                    mPresenter?.confirmReceipt(mOrderInfo?.order_id ?: "")
                }.show()
            } else if (btn2.text == "取消订单") {
                showReasonDialog()
            }
        }
    }

    /**
     * Uses the channel stored before the prepay request: WeChat pay is built from the returned
     * appPayRequest fields with the fixed "Sign=WXPay" package, and Alipay gets the order string.
     * Any other channel does nothing.
     */
    override fun prepaySuccess(response: OrderResponse?) {

        if (mPayType == "wx.precreate") {
            WXPayUtils.WXPayBuilder()
                .setAppId(response?.prepay?.appPayRequest?.appid)
                .setPartnerId(response?.prepay?.appPayRequest?.partnerid)
                .setPrepayId(response?.prepay?.appPayRequest?.prepayid)
                .setPackageValue("Sign=WXPay")
                .setNonceStr(response?.prepay?.appPayRequest?.noncestr)
                .setTimeStamp(response?.prepay?.appPayRequest?.timestamp.toString())
                .setSign(response?.prepay?.appPayRequest?.sign)
                .build()
                .toWXPayNotSign(this)
        }
        if (mPayType == "trade.precreate") {
            AliPayUtil.commonPayCarV2(mContext, "card", response?.prepay?.appPayRequest?.orderStr, response)
        }

    }

    private fun showPayDialog() {
        val dialog = PayChannelDialogFragment.newInstance { payType: String ->
            mPayType = payType
            // The channel is stored before the request so the reply can be routed by
            // prepaySuccess.
            mPresenter?.orderPrepay(payType, mOrderId)
        }
        dialog.show(supportFragmentManager, "payChannelDialog")
    }

    private fun showReasonDialog() {
        val reasons = arrayListOf("太贵了", "不小心拍错了", "暂时不需要了", "重复下单了", "其他")
        val dialog = SelectReasonDialogFragment.newInstance(reasons, { option: String ->
            mReason = option
            // The first cancel request carries no confirmation flag; the server may ask for
            // confirmation in cancelSuccess.
            mPresenter?.cancelOrder(mOrderId, option)
        })
        dialog.show(supportFragmentManager, "reasonDialog")
    }

    override fun cancelSuccess(response: CancelOrderResponse?) {
        // When the server needs confirmation, its message is shown and accepting resends the
        // cancel with the stored reason and "1". Otherwise the cancel is done: others are told to
        // refresh and this screen reloads.
        if (response?.need_confirm == true) {
            val builder = AlertDialog.Builder(mContext)
            builder.setMessage(response.info)
            builder.setPositiveButton(getString(
                    R.string.confirm
                )
            ) { _, _ ->
                mPresenter?.cancelOrder(
                    mOrderId, mReason, "1"
                )
            }
            builder.setNegativeButton(getString(
                    R.string.cancel
                ), null
            )
            builder.show()
        } else {
            EventBus.getDefault().post("refresh_order")
            ToastUtil.showShort("取消成功")
            mPresenter?.getOrderDetail(mOrderId)
        }
    }

    override fun expSuccess(response: ExpResponse?) {
        // The newest tracking entry is taken as the last list element; an empty list leaves the
        // subtitle blank.
        exp_status.text = StringUtils.getExpStatus(response?.status_detail ?: "")
        exp_sub.text = response?.list?.lastOrNull()?.remark ?: ""
        // Passes the order and the tracking response (extra "m_date") to the tracking screen, so
        // it needs no second request.
        view_exp.setOnClickListener {
            val intent = Intent(mContext, ExpInfoActivity::class.java)
            intent.putExtra("m_data", mOrderInfo)
            intent.putExtra("m_date", response)
            startActivity(intent)
        }
    }

    /**
     * After receipt is confirmed the status changes, so the list screens are told to refresh and
     * this detail reloads.
     */
    override fun receiptSuccess() {
        EventBus.getDefault().post("refresh_order")
        mPresenter?.getOrderDetail(mOrderId)
    }

    /**
     * Handles every EventBus string. "refresh_order" is ignored here so this screen's own
     * broadcasts cannot loop back, "to_order_detail" closes the screen, and any other string
     * reloads the order and rebroadcasts "refresh_order".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(event: String) {
        when (event) {
            "refresh_order" -> { }
            "to_order_detail" -> { finish() }
            else ->  {mPresenter?.getOrderDetail(mOrderId); EventBus.getDefault().post("refresh_order")}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child screen started with codes 100, 101 or 102 that returns RESULT_OK triggers a
        // reload and a refresh broadcast; other results change nothing.
        if (resultCode == RESULT_OK) {
            mPresenter?.getOrderDetail(mOrderId)
            EventBus.getDefault().post("refresh_order")
        }
    }

}
