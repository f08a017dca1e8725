/*
 * Shows a refund or return request form for one order passed in the intent, and sends the chosen
 * reason and message to a presenter. initView reads the "m_data" and "m_from" extras, fills the
 * product summary in a card layout or a goods layout, and wires the click handlers. The reason
 * dialog sets mReason, and submit refuses to send while it is empty. Submit then calls applyReturn
 * or applyRefund depending on order status, after-sale data, origin and type. The presenter calls
 * back refundSuccess or returnSuccess, and both set RESULT_OK and close the screen.
 */
package com.telrorex.hhcx.activity.card

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.fragment.common.SelectReasonDialogFragment
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_card_refund.*

class CardRefundActivity : BaseMvpActivity<CardRefundContract.View, CardRefundPresenter>(), CardRefundContract.View {

    // Stays null when "m_data" is absent; every read uses safe calls, so the views show empty text
    // and prices formatted from 0.0.
    var mOrderInfo: OrderDetailInfo? = null
    private var mPresenter: CardRefundPresenter? = null
    // Picks which branch of initView fills the product area; a value other than "card" or "good"
    // leaves pic, tag_tv and good_style unset.
    var mFrom = "card"
    // Stays empty until a reason is picked in showReasonDialog.
    var mReason = ""

    override fun getContentResId(): Int {
        return R.layout.activity_card_refund
    }

    override fun initView() {
        back_iv.setOnClickListener { this@CardRefundActivity.finish() }

        setToolBar()
        StatusBarUtil.setLightMode(mContext)

        mPresenter = CardRefundPresenter()
        // Attached here so the presenter can call refundSuccess or returnSuccess on this activity
        // after a submit.
        mPresenter!!.attachView(this)

        if (intent.hasExtra("m_data")) {
            mOrderInfo = intent.getParcelableExtra("m_data")
        }

        if (intent.hasExtra("m_from")) {
            // An extra that is present but null falls back to "card".
            mFrom = intent.getStringExtra("m_from") ?: "card"
        }

        if (mFrom == "card") {
            // With pics null or empty the URL is the image host alone.
            ImageUtil.displayImage(pic, "${AppConfig.ImgHostUrl}${mOrderInfo?.cardData?.pics?.firstOrNull() ?: ""}", 0)
            tag_tv.text = "未激活有效期内可退"
            good_style.text = mOrderInfo?.cardData?.style_name
            // Hidden only when style_name is exactly empty; a null name leaves the view visible.
            good_style.visibility = if (mOrderInfo?.cardData?.style_name?.isEmpty() == true) View.GONE else View.VISIBLE
        } else if (mFrom == "good") {
            ImageUtil.displayImage(pic, "${AppConfig.ImgHostUrl}${mOrderInfo?.goodsData?.pics?.firstOrNull() ?: ""}", 0)
            tag_tv.text = if ("1" == mOrderInfo?.goodsData?.return_type) "7天无理由退货" else "不支持退货"
            good_num.text = "x${mOrderInfo?.amount}"
            good_num.visibility = View.VISIBLE

            // The brand row is shown only for order types "5" and "6".
            brand.visibility = if ("5" == mOrderInfo?.type || "6" == mOrderInfo?.type) View.VISIBLE else View.GONE
            brand.text = mOrderInfo?.goodsData?.brand_name
            good_style.text = mOrderInfo?.goodsData?.style_name
            good_style.visibility = if (mOrderInfo?.goodsData?.style_name?.isEmpty() == true) View.GONE else View.VISIBLE
        }

        name.text = mOrderInfo?.name
        num.text = mOrderInfo?.amount
        price.text = "¥${StringUtils.formatPrice(mOrderInfo?.price ?: 0.0)}"
        paid_price.text = StringUtils.formatPrice(mOrderInfo?.paid ?: 0.0)
        // The refund amount shows the full paid amount, the same value as paid_price.
        refund_price.text = StringUtils.formatPrice(mOrderInfo?.paid ?: 0.0)
        reason.setOnClickListener { showReasonDialog() }

        submit.setOnClickListener {
            // Drops taps that QuickClickUtils judges too close together, so one press sends one
            // request.
            if (QuickClickUtils.isFastClick()) return@setOnClickListener

            if (mReason.isEmpty()) {
                ToastUtil.showShort("请选择原因")
                return@setOnClickListener
            }

            // Status 60/70 or an existing return request: goods orders (except type 8) go through the return flow
            if (mOrderInfo?.status == 60
                    || mOrderInfo?.status == 70
                    || mOrderInfo?.after_sale?.apply_return_reason?.isNotEmpty() == true) {
                // For example, status 60 from "good" with type "5" calls applyReturn, and the same
                // order with type "8" calls applyRefund. Any order from "card" always calls
                // applyRefund.
                if (mFrom == "good" && mOrderInfo?.type != "8") {
                    mPresenter?.applyReturn(mOrderInfo?.order_id ?: "", mReason, message_et.text.toString())
                } else mPresenter?.applyRefund(mOrderInfo?.order_id ?: "", mReason, message_et.text.toString())
            } else {
                // A missing order id is sent as an empty string.
                mPresenter?.applyRefund(mOrderInfo?.order_id ?: "", mReason, message_et.text.toString())
            }
        }
    }

    // Picks the reason list by order type: "8" and "5" each have their own list, and any other
    // type, null included, gets the general list.
    private fun showReasonDialog() {
        SelectReasonDialogFragment.newInstance(
                when (mOrderInfo?.type) {
                    "8" -> arrayListOf("路线与我想象中的不一样", "路线描述与实际不符", "机型不是我想要的", "行程安排不合理", "特殊原因无法出行", "不可抗力无法出行", "其他")
                    "5" -> arrayListOf("7天无理由退货", "材质/做工/质量有瑕疵", "效果不好", "少发/漏发", "商品与描述不符", "包装/商品破损", "发错货", "其他")
                    else -> arrayListOf("太贵了", "支付限额", "不想要了", "买多了", "商品性价比不高", "其他")
                }
                , { selected ->
            reason.text = selected
            // Setting this lets the submit check pass on the next tap.
            mReason = selected
        }).show(supportFragmentManager, "reasonDialog")
    }

    override fun refundSuccess() {
        ToastUtil.showShort("申请退款成功")
        setResult(Activity.RESULT_OK)
        this.finish()
    }

    // Gives the same toast and result as refundSuccess.
    override fun returnSuccess() {
        ToastUtil.showShort("申请退款成功")
        setResult(Activity.RESULT_OK)
        this.finish()
    }
}
