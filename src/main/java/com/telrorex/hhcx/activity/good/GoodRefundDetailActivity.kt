/*
 * Shows the after-sale refund details of one goods order and lets the user cancel, reapply, or
 * submit return shipping info. The order arrives as the "m_data" Parcelable extra, and initView
 * fills the fixed fields before showOrder picks the status-specific views. A presenter created in
 * initView does the server calls, and its results come back through cancelSuccess, detailSuccess
 * and expSuccess. Child screens are started for result: code 100 (shipping submitted) reloads the
 * order, and code 101 (new refund application) closes this screen with RESULT_OK. mOrderInfo is
 * the shared state that every drawing step and every click reads.
 */
package com.telrorex.hhcx.activity.good

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat

import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.card.CardRefundActivity
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.good.ExpResponse
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.DateUtils
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_good_refund_detail.*

class GoodRefundDetailActivity : BaseMvpActivity<GoodRefundDetailContract.View, GoodRefundDetailPresenter>(), GoodRefundDetailContract.View {
    // Built and attached in initView rather than taken from the base class, so it is null until
    // then and every call on it is null-safe.
    private var mPresenter: GoodRefundDetailPresenter? = null

    // Stays null when the "m_data" extra is missing; every read uses safe calls, so the screen
    // then draws with blank or default values. detailSuccess replaces it after a reload.
    var mOrderInfo: OrderDetailInfo? = null

    override fun initView() {
        this.back_iv.setOnClickListener { finish() }

        setToolBar()

        StatusBarUtil.setLightMode(mContext)

        mPresenter = GoodRefundDetailPresenter()
        mPresenter?.attachView(this)

        if (intent.hasExtra("m_data")) {
            mOrderInfo = intent.getParcelableExtra<OrderDetailInfo>("m_data")
        }

        // With no pictures the image path falls back to the bare host URL plus an empty string.
        ImageUtil.displayImage(pic, AppConfig.ImgHostUrl + (mOrderInfo?.goodsData?.pics?.firstOrNull() ?: ""), 0)

        brand.visibility = if (mOrderInfo?.type == "5" || mOrderInfo?.type == "6") View.VISIBLE else View.GONE
        brand.text = mOrderInfo?.goodsData?.brand_name

        good_style.text = mOrderInfo?.goodsData?.style_name
        // A null style name leaves the view visible; only an empty string hides it.
        good_style.visibility = if (mOrderInfo?.goodsData?.style_name?.isEmpty() ?: false) View.GONE else View.VISIBLE

        tag_tv.text = if (mOrderInfo?.goodsData?.return_type == "1") "7天无理由退货" else "不支持退货"
        good_num.text = "x${mOrderInfo?.amount}"
        name.text = mOrderInfo?.name
        price.text = "¥${StringUtils.formatPrice(mOrderInfo?.price ?: 0.0)}"
        paid_price.text = "${StringUtils.formatPrice(mOrderInfo?.paid ?: 0.0)}"

        refund_price.text = "¥${StringUtils.formatPrice(mOrderInfo?.paid ?: 0.0)}"
        reason.text = mOrderInfo?.after_sale?.apply_return_reason
        apply_amount.text = mOrderInfo?.amount
        // Drops the last three characters of the apply time when it is longer than three, so a
        // 19-character value shows as 16 characters; shorter values are shown unchanged.
        apply_time.text = mOrderInfo?.after_sale?.apply_return_time?.let {
            if (it.length > 3) {
                it.substring(0, it.length - 3)
            } else {
                it
            }
        }
        this.extra_desc.text = mOrderInfo?.after_sale?.apply_return_extra_info

        // The button is hidden at status -5 and 100. At 150 it carries the reapply label, and at
        // every other status it carries the cancel label; detailSuccess repeats both rules after a
        // reload.
        cancel_refund.visibility = if (mOrderInfo?.status == -5 || mOrderInfo?.status == 100) View.GONE else View.VISIBLE
        cancel_refund.text = if (mOrderInfo?.status == 150) "重新申请退款" else "取消退款"

        cancel_refund.setOnClickListener {
            // Repeated taps within the fast-click window are ignored, so neither the dialog nor
            // the child screen opens twice.
            if (QuickClickUtils.isFastClick()) {
                return@setOnClickListener
            }

            // The action follows the label set above, so the label and this comparison must stay
            // identical. Any other label opens CardRefundActivity under request code 101.
            if (cancel_refund.text == "取消退款") {
                val builder = AlertDialog.Builder(mContext)
                builder.setMessage("确认取消退款？")
                builder.setPositiveButton(getString(R.string.confirm)) { _, _ ->
                    mPresenter?.cancelReturn(mOrderInfo?.order_id ?: "")
                }
                builder.setNegativeButton(getString(R.string.cancel), null)
                builder.show()
            } else {
                val intent = Intent(mContext, CardRefundActivity::class.java)
                intent.putExtra("m_from", "good")
                intent.putExtra("m_data", mOrderInfo)
                startActivityForResult(intent, 101)
            }
        }

        showOrder()
    }

    override fun getContentResId(): Int = R.layout.activity_good_refund_detail

    // Each status branch only sets the views it names, and views it leaves alone keep whatever
    // state they already have. Because detailSuccess calls this again after a reload, a branch
    // that shows a view does not undo what an earlier branch hid. An unlisted status changes none
    // of the branch views.
    private fun showOrder() {
        // Set before the when block, so the text written at status 80 is visible only in that
        // case.
        result_sub3.visibility = if (mOrderInfo?.status == 80) View.VISIBLE else View.GONE
        when (mOrderInfo?.status) {
            -5 -> {
                status.text = "退款成功"
                status.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.order_done), null, null, null)
                sub_text.text = mOrderInfo?.after_sale?.refund_time?.let {
                    if (it.length > 3) {
                        it.substring(0, it.length - 3)
                    } else {
                        it
                    }
                }
                result_layout.visibility = View.GONE
                progress_layout.visibility = View.GONE
            }
            80 -> {
                status.text = "申请退货"
                result_title.text = "您已成功发起退款申请，请耐心等待商家处理"
                result_content.text = "商家同意后，请按照给出的退货地址退货，并请记录退货单号"
                result_sub.text = "如商家拒绝，您可以修改申请后再次发起，商家会重新处理"
                result_sub3.text = "如商家超时未处理，退货申请将达成，请按系统给出的退货地址退货"
            }
            90 -> {
                status.text = "请退货并填写物流信息"
                sub_text.text = "客服会在48小时内处理退款，请耐心等待"
                result_title.text = "商家已同意退货申请，请尽早退货"
                result_content.text = "未与商家协商一致，请勿使用到付或平邮，以免商家拒签货物"
                result_sub.text = "请填写真实退货物流信息，逾期未填写，退货申请将关闭"

                // These backgrounds fill the progress bar segments. Status 90 fills two views, 100
                // fills four, and 110/120/130 fill six.
                view2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                bar2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                view3.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)

                address_group.visibility = View.VISIBLE
                person_name.text = "收件人：${mOrderInfo?.return_address?.name}"
                person_phone.text = mOrderInfo?.return_address?.mobile
                address.text = "${mOrderInfo?.return_address?.address?.province}${mOrderInfo?.return_address?.address?.city}${mOrderInfo?.return_address?.address?.dist}${mOrderInfo?.return_address?.address?.detail}"
                address_info.text = "退货说明：请保证产品完好，包括未使用过、外包装完好无损，且不影响二次销售，七天无理由退货的运费需要您自行承担。可将商品退回至上方退货地址，商家收到货验收无误后，将通知财务为您进行退款操作。退货快递不支持到付或平邮，多谢您的配合。"
                send_layout.visibility = View.VISIBLE

                // The copied text is name, mobile and the address shown above, joined by commas.
                copy.setOnClickListener {
                    val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val mClipData = ClipData.newPlainText("Label", "${mOrderInfo?.return_address?.name},${mOrderInfo?.return_address?.mobile},${address.text}")
                    cm.setPrimaryClip(mClipData)
                    ToastUtil.showLong("复制成功")
                }

                // Request code 100: a RESULT_OK from the shipping form makes onActivityResult
                // reload the order.
                send_no.setOnClickListener {
                    val intent = Intent(mContext, SubmitExpInfoActivity::class.java)
                    intent.putExtra("m_data", mOrderInfo)
                    startActivityForResult(intent, 100)
                }
            }
            100 -> {
                status.text = "请等待商家收货并退款"
                // The remaining time defaults to 0 when absent and is formatted by
                // DateUtils.getDurationInString.
                sub_text.text = "请等待商家收货\r还剩${DateUtils.getDurationInString(mOrderInfo?.confirm_return_remain_time
                        ?: 0)}自动确认收货"
                result_title.text = "如果商家收到货并验货无误，将操作退款给您"
                result_content.text = "如果商家拒绝退款，需要您修改退货申请"
                result_sub.text = "如果商家超时未处理，将自动退款给您"

                view2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                bar2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                view3.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                bar3.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)

                address_group.visibility = View.GONE
                send_layout.visibility = View.GONE
                exp_group.visibility = View.VISIBLE
                // The logistics are fetched each time status 100 is drawn, and the result arrives
                // in expSuccess.
                mPresenter?.getExpInfo(mOrderInfo?.order_id ?: "", "1")
            }
            110, 120, 130 -> {
                // Statuses 110 and 120 show a countdown built from confirm_refund_remain_time,
                // while 130 shows a fixed message.
                sub_text.text = if (mOrderInfo?.status == 110 || mOrderInfo?.status == 120) "还剩${DateUtils.getDurationInString(mOrderInfo?.confirm_refund_remain_time
                        ?: 0)}自动确认退款" else "客服会在尽快处理退款，请您耐心等待"
                result_layout.visibility = View.GONE

                view2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                bar2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                view3.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                bar3.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                view4.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                bar4.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)

            }
            150 -> {
                status.text = "退款拒绝"
                status.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.order_close), null, null, null)
                sub_text.text = "如需要可重新提交退款申请"
                result_title.text = "拒绝原因"
                result_content.text = mOrderInfo?.after_sale?.refund_refuse_reason
                result_content.visibility = View.VISIBLE
                result_sub.visibility = View.GONE
                progress_layout.visibility = View.GONE
            }
        }

        // The refund total block is shown only at status -5, although its text is set at every
        // status, with 0.0 when total_price is absent.
        price_layout.visibility = if (mOrderInfo?.status == -5) View.VISIBLE else View.GONE
        refund_total_price.text = StringUtils.formatPrice(mOrderInfo?.total_price ?: 0.0)
    }

    // Called after cancelReturn succeeds. RESULT_OK tells the opening screen that the order
    // changed before this one closes.
    override fun cancelSuccess() {
        ToastUtil.showShort("取消退款申请成功")
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed child screens return another result code and are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    mPresenter?.getOrderDetail(mOrderInfo?.order_id ?: "")
                }
                101 -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    // Receives the order reloaded after shipping info was submitted, then recomputes the cancel
    // button and redraws the status views from the new status.
    override fun detailSuccess(it: OrderDetailInfo?) {
        mOrderInfo = it

        // The reloaded status decides the cancel button again, as in initView (hidden at 100).
        cancel_refund.visibility = if (mOrderInfo?.status == -5 || mOrderInfo?.status == 100) View.GONE else View.VISIBLE
        cancel_refund.text = if (mOrderInfo?.status == 150) "重新申请退款" else "取消退款"

        showOrder()
    }

    override fun expSuccess(it: ExpResponse?) {
        // Shows the remark of the last entry in the logistics list, or nothing when the list is
        // empty or missing.
        exp_sub.text = it?.list?.lastOrNull()?.remark

        // The listener captures this response. Each call replaces the listener, so a tap always
        // opens ExpInfoActivity with the latest data, passed under the "m_date" key.
        view_exp.setOnClickListener { _ ->
            val intent = Intent(mContext, ExpInfoActivity::class.java)
            intent.putExtra("m_data", mOrderInfo)
            intent.putExtra("m_date", it)
            startActivity(intent)
        }
    }
}
