/*
 * Shows the refund details of one card or goods order passed in through the intent, and lets the
 * user cancel a pending refund or apply again after a rejection. initView reads the order and its
 * source, fills the product header for that source, then chooses status text, icon and layout from
 * the order status before filling the fields common to every case. Cancelling goes through the
 * presenter's cancelRefund, which reports back through cancelSuccess. Applying again opens
 * CardRefundActivity, and a RESULT_OK from it is passed on to this screen's caller before the
 * screen closes.
 */
package com.telrorex.hhcx.activity.card

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat

import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.DateUtils
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_refund_detail.*

class CardRefundDetailActivity : BaseMvpActivity<CardRefundDetailContract.View, CardRefundDetailPresenter>(), CardRefundDetailContract.View {

    // Read from the "m_data" extra; if the extra is absent it stays null, and every field below
    // then shows null text or a 0.0 price.
    var mOrderInfo : OrderDetailInfo? = null
    private var mPresenter : CardRefundDetailPresenter? = null
    // Either "card" or "good", from the "m_from" extra, defaulting to "card"; it is forwarded
    // unchanged when applying again.
    var mFrom = "card"

    override fun getContentResId(): Int {
        return R.layout.activity_refund_detail
    }

    override fun initView() {
        this.back_iv.setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)

        mPresenter = CardRefundDetailPresenter()
        // Attaching this view lets the presenter deliver cancelSuccess here.
        mPresenter?.attachView(this)

        if(intent.hasExtra("m_data")){
            mOrderInfo = intent.getParcelableExtra("m_data")
        }
        if(intent.hasExtra("m_from")){
            mFrom = intent.getStringExtra("m_from") ?: "card"
        }

        // Any other mFrom value skips both branches, leaving the image, tag and style views as the
        // layout defines them.
        if(mFrom == "card"){
            pic.let{
                ImageUtil.displayImage(pic,AppConfig.ImgHostUrl + (mOrderInfo?.cardData?.pics?.firstOrNull() ?: ""),0)
            }
            this.tag_tv.text = "未激活有效期内可退"
            this.good_style.text = mOrderInfo?.cardData?.style_name
            // Hidden only for an empty style_name; a null name leaves the row visible with empty
            // text.
            this.good_style.visibility =  if (mOrderInfo?.cardData?.style_name?.isEmpty() == true) View.GONE else View.VISIBLE

        } else if(mFrom == "good"){
            pic.let{
                ImageUtil.displayImage(pic,AppConfig.ImgHostUrl + (mOrderInfo?.goodsData?.pics?.firstOrNull() ?: ""),0)
            }
            // Only return_type "1" gets the seven-day return tag; any other value, null included,
            // shows the no-returns tag.
            tag_tv.text = if(mOrderInfo?.goodsData?.return_type == "1") "7天无理由退货" else "不支持退货"
            this.good_num.text = "x${mOrderInfo?.amount}"
            this.good_num.visibility = View.VISIBLE
            this.good_style.text = mOrderInfo?.goodsData?.style_name
            this.good_style.visibility =  if (mOrderInfo?.goodsData?.style_name?.isEmpty() == true) View.GONE else View.VISIBLE
        }

        // -5 shows the refund as succeeded with its time and total, 150 shows it as rejected with
        // the reason, and every other status, null included, shows it as in progress.
        val status = mOrderInfo?.status
        if(status == -5){
            this.status.text = "退款成功"
            this.status.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext,R.mipmap.order_done),null,null,null)
            this.sub_text.text = mOrderInfo?.after_sale?.refund_time

            this.progress_layout.visibility = View.GONE
            this.price_layout.visibility = View.VISIBLE
            this.refund_total_price.text = StringUtils.formatPrice(mOrderInfo?.total_price ?: 0.0)

        } else if(status == 150){
            this.status.text = "退款被拒绝"
            this.status.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext,R.mipmap.order_close),null,null,null)
            this.sub_text.text = "如需要可重新提交退款申请"

            this.progress_layout.visibility = View.GONE
            this.reject_layout.visibility = View.VISIBLE
            this.reject.text = mOrderInfo?.after_sale?.refund_refuse_reason

        } else {
            this.status.text = "退款处理中"
            // The countdown is shown only for 110 and 120; a null remaining time is passed as 0.
            this.sub_text.text = if(mOrderInfo?.status == 110 || mOrderInfo?.status == 120)
            {
                val timeStamp = mOrderInfo?.confirm_refund_remain_time ?: 0
                "还剩${DateUtils.getDurationInString(timeStamp)}自动确认退款"
            } else ""

            this.status.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext,R.mipmap.order_clock),null,null,null)
            // For 120 and 130 the second progress line is recoloured. The countdown is written
            // again unless type is "1", so 130 gains a countdown, while 120 with type "1" keeps
            // the one set above.
            if(mOrderInfo?.status == 120 || mOrderInfo?.status == 130){
                shared_line2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)

                if(mOrderInfo?.type != "1"){
                    val timeStamp = mOrderInfo?.confirm_refund_remain_time ?: 0
                    this.sub_text.text = "还剩${DateUtils.getDurationInString(timeStamp)}自动确认退款"
                }
            }
        }

        this.name.text = mOrderInfo?.name
        this.price.text = "¥" + StringUtils.formatPrice(mOrderInfo?.price ?: 0.0)
        this.paid_price.text = StringUtils.formatPrice(mOrderInfo?.paid ?: 0.0)
        // The refund amount shown is the paid amount, not total_price.
        this.refund_price.text = "¥" + StringUtils.formatPrice(mOrderInfo?.paid ?: 0.0)
        this.reason.text = mOrderInfo?.after_sale?.apply_refund_reason
        this.apply_amount.text = mOrderInfo?.amount
        this.apply_time.text = mOrderInfo?.after_sale?.apply_refund_time
        this.extra_desc.text = mOrderInfo?.after_sale?.apply_refund_extra_info

        // No button once the refund has succeeded. For a rejected refund it offers a new
        // application.
        this.cancel_refund.visibility = if(mOrderInfo?.status == -5) View.GONE else View.VISIBLE
        this.cancel_refund.text = if(mOrderInfo?.status == 150) "重新申请退款" else "取消退款";
        this.cancel_refund.setOnClickListener{
            // Repeated fast taps are ignored.
            if(QuickClickUtils.isFastClick()){
                return@setOnClickListener
            }
            // The branch depends on the button label, so this string must match the label set
            // above exactly.
            if(cancel_refund.text == "取消退款"){
                val builder = AlertDialog.Builder(mContext)
                builder.setMessage("确认取消退款？")
                // A null order sends an empty order id.
                builder.setPositiveButton(this.getString(R.string.confirm)) { _, _ ->
                    mPresenter?.cancelRefund(mOrderInfo?.order_id ?: "")
                }
                builder.setNegativeButton(this.getString(R.string.cancel), null)
                builder.show()

            } else{
                val it = Intent(mContext, CardRefundActivity::class.java)
                it.putExtra("m_from", mFrom)
                it.putExtra("m_data", mOrderInfo)
                // onActivityResult ignores this request code, so any RESULT_OK closes this screen.
                startActivityForResult(it, 101)
            }
        }
    }

    override fun cancelSuccess(){
        ToastUtil.showShort("取消退款申请成功")
        // RESULT_OK tells the opening screen that the refund state has changed.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
