/*
 * Collects a courier company and tracking number for one order and hands them to the presenter for
 * submission. The order comes in as the parcelable "m_data" extra and fills the goods summary.
 * Tapping the company field opens SelectExpCompanyActivity for a result, and its reply sets
 * mCompanyId and the label. Submit checks both fields before calling submitExpInfo. The presenter
 * then calls submitSuccess, which returns RESULT_OK to the caller and closes the screen.
 */
package com.telrorex.hhcx.activity.good

import android.app.Activity
import android.content.Intent
import android.view.View

import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_input_exp_info.*

/**
 * 填写物流信息界面
 *
 */
class SubmitExpInfoActivity : BaseMvpActivity<SubmitExpInfoContract.View, SubmitExpInfoPresenter>(),
    SubmitExpInfoContract.View {

    // Company id returned by the picker; stays empty until a company is chosen and is sent as is
    // on submit.
    var mCompanyId = ""

    // Null when the intent has no "m_data"; every read below uses safe calls, so a missing order
    // falls back to defaults such as a price of 0.0.
    var mOrderInfo : OrderDetailInfo? = null

    private var mPresenter: SubmitExpInfoPresenter? = null

    override fun initView() {

        back_iv.setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        // The presenter must be attached before any submit so that its callbacks can reach this
        // view.
        mPresenter = SubmitExpInfoPresenter()
        mPresenter!!.attachView(this)

        if (intent.hasExtra("m_data")) {
            mOrderInfo = intent.getParcelableExtra("m_data")
        }

        // Only the first picture is shown; with no pictures the URL is just the image host.
        ImageUtil.displayImage(pic, AppConfig.ImgHostUrl + (mOrderInfo?.goodsData?.pics?.firstOrNull() ?: ""),0)

        tag_tv.text = if (mOrderInfo?.goodsData?.return_type == "1") "7天无理由退货" else "不支持退货"

        good_num.text = "x" + mOrderInfo?.amount
        good_num.visibility = View.VISIBLE
        name.text = mOrderInfo?.name
        // The brand row is visible only for order types "5" and "6".
        brand.visibility = if (mOrderInfo?.type == "5" || mOrderInfo?.type == "6") View.VISIBLE else View.GONE
        brand.text = mOrderInfo?.goodsData?.brand_name
        good_style.text = mOrderInfo?.goodsData?.style_name
        // Hidden only when the style name is an empty string; a null name keeps the row visible.
        good_style.visibility = if (mOrderInfo?.goodsData?.style_name?.isEmpty() == true) View.GONE else View.VISIBLE
        price.text = "¥" + StringUtils.formatPrice(mOrderInfo?.price ?: 0.0)
        paid_price.text = StringUtils.formatPrice(mOrderInfo?.paid ?: 0.0)

        company.setOnClickListener {
            startActivityForResult(Intent(mContext, SelectExpCompanyActivity::class.java), 100)
        }

        submit.setOnClickListener {
            // Drops taps that QuickClickUtils treats as too quick, so a double tap does not send
            // the form twice.
            if (QuickClickUtils.isFastClick()) return@setOnClickListener
            if (company.text.isEmpty()) {
                ToastUtil.showShort("请选择物流公司")
                return@setOnClickListener
            }
            if (no.text.isNullOrEmpty()) {
                ToastUtil.showShort("请数日物流单号")
                return@setOnClickListener
            }
            // Phone and note may be empty and are still sent; a missing order id is sent as an
            // empty string.
            mPresenter?.submitExpInfo(mOrderInfo?.order_id ?: "",mCompanyId,no.text.toString(),phone.text.toString(),info_et.text.toString())
        }
    }

    override fun getContentResId() = R.layout.activity_input_exp_info

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result with data is accepted whatever the request code; the picker puts the id in
        // "m_data" and the display name in "name".
        if (resultCode == Activity.RESULT_OK && data != null) {
        mCompanyId =     data.getStringExtra("m_data") ?: ""
            company.text = data.getStringExtra("name")
        }
    }

    /**
     * 提交成功
     */
    override fun submitSuccess() {
        setResult(RESULT_OK)
        finish()
    }
}
