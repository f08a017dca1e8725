/*
 * Shows one good's details and drives its purchase. initView attaches a presenter and requests the
 * detail for the id in the "m_data" extra, and detailSuccess fills the banner, prices, gifts, buy
 * button and HTML body. A buy tap asks for VIP permission. vipSuccess then either opens the style
 * dialog, which leads to CardPayActivity, or offers to buy a card first. A successful card result
 * reloads the detail, and the "order_success" or "pay_filed" events close the screen.
 */
package com.telrorex.hhcx.activity.good

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.card.CardDetailActivity
import com.telrorex.hhcx.activity.card.CardPayActivity
import com.telrorex.hhcx.activity.photo.PicturePreviewActivity
import com.telrorex.hhcx.adapter.flight.AirplaneBannerAdapter
import com.telrorex.hhcx.adapter.good.GiftListAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.fragment.good.GoodStyleDialogFragment
import com.telrorex.hhcx.model.good.GoodDetailInfo
import com.telrorex.hhcx.model.user.VipPermissionResponse
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.UserManager
import com.jaeger.library.StatusBarUtil
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import kotlinx.android.synthetic.main.activity_card_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class GoodDetailActivity : BaseMvpActivity<GoodDetailContract.View, GoodDetailPresenter>(), GoodDetailContract.View {

    /**
     * Created and attached in initView; every request in this screen goes through this instance.
     */
    private var mPresenter: GoodDetailPresenter? = null
    /**
     * Replaced by each detail load, and again by the info the style dialog returns, which is then
     * handed to CardPayActivity.
     */
    var mGoodInfo: GoodDetailInfo? = null
    private var mWebView: WebView? = null

    override fun initView() {
        back_iv.setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        mPresenter = GoodDetailPresenter()
        mPresenter?.attachView(this)
        if (intent.hasExtra("m_data")) {
            // Without the extra no request is made, so detailSuccess never runs and the views stay
            // unfilled.
            mPresenter?.getGoodDetail(intent.getStringExtra("m_data") ?: "");
        }
        buy.setOnClickListener {
            // The button label doubles as the buy state: detailSuccess sets the buy_now text only
            // when status and reserve are both other than "0", so taps on the other labels do
            // nothing.
            if (buy.text == getString(R.string.buy_now)) {
                if (!UserManager.isLogin()) {
                    Login()
                    return@setOnClickListener
                }
                mPresenter?.getVipPermission()
            }
        }
    }

    override fun detailSuccess(it: GoodDetailInfo?) {
        mGoodInfo = it
        if (!mGoodInfo?.pics.isNullOrEmpty()) {
            (banner as Banner<String, AirplaneBannerAdapter>?)?.setAdapter(AirplaneBannerAdapter(mGoodInfo?.pics
                    ?: ArrayList(), onItemClick = {
                val i = Intent(mContext, PicturePreviewActivity::class.java)
                i.putExtra("m_data", mGoodInfo?.pics)
                i.putExtra("m_date", it)
                startActivity(i)
            }))
            banner?.setIndicator(RectangleIndicator(mContext))
            banner?.isAutoLoop(false)
        }

        price.text = StringUtils.formatPrice(mGoodInfo?.price ?: 0.0)
        price_bottom.text = StringUtils.formatPrice(mGoodInfo?.price ?: 0.0)
        original_price.text = getString(R.string.rmb) + StringUtils.formatPrice(mGoodInfo?.market_price ?: 0.0)
        name.text = mGoodInfo?.name
        desc.text = mGoodInfo?.remark
        // Hidden only for an empty string; a null remark keeps the view visible with no text.
        desc.visibility = if (mGoodInfo?.remark?.isEmpty() == true) View.GONE else View.VISIBLE
        gift_group.visibility = if (mGoodInfo?.gifts?.isEmpty() == true) View.GONE else View.VISIBLE
        if (!mGoodInfo?.gifts.isNullOrEmpty()) {
            val adapter = GiftListAdapter(mGoodInfo?.gifts, onItemClick = {
                val intent = Intent(mContext, GoodDetailActivity::class.java)
                intent.putExtra("m_data", it)
                startActivity(intent)
            })
            gift_rv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            gift_rv.adapter = adapter
        }
        // status is checked before reserve, so a good with status "0" shows the first label even
        // when reserve is also "0"; only the remaining case enables buying.
        if (mGoodInfo?.status == "0") {
            buy.text = "商品已下架"
            buy.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_99E6E7))
        } else {
            if (mGoodInfo?.reserve == "0") {
                buy.text = "已售罄"
                buy.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_99E6E7))
            } else {
                buy.text = getString(R.string.buy_now)
                buy.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_01C3C3))
            }
        }
        // One WebView is added on the first call and loaded again on each reload, so a reload
        // replaces the details.
        val webView = this.mWebView ?: WebView(layout.context)
        // An absent details string passes an empty string to getHtmlData.
        webView.loadDataWithBaseURL(null, StringUtils.getHtmlData(mGoodInfo?.details
                ?: ""), "text/html", "utf-8", null)
        webView.isHorizontalScrollBarEnabled = false // 水平不显示
        webView.isVerticalScrollBarEnabled = false // 垂直不显示
        if (this.mWebView == null) {
            this.mWebView = webView
            layout.addView(webView)
        }
    }

    override fun vipSuccess(it: VipPermissionResponse?) {
        // For type "8" the order_travel benefit alone is enough; otherwise, or without it, the
        // order_shop benefit decides.
        if (mGoodInfo?.type == "8") {
            if (it?.member_benefits?.order_travel == true) {
                showStyleDialog()
                return
            }
        }
        if (it?.member_benefits?.order_shop != true) {
            val builder = AlertDialog.Builder(mContext)
            builder.setMessage("需要先购买会员卡哦")
            // Request code 100 is not checked on return: any RESULT_OK in onActivityResult reloads
            // the detail.
            builder.setPositiveButton("去购卡") { _, _ ->
                startActivityForResult(Intent(mContext, CardDetailActivity::class.java).apply {
                    putExtra("m_data", kv.decodeString("card_id"))
                }, 100)
            }
            builder.setNegativeButton("取消", null)
            builder.show()
            return
        }
        showStyleDialog()
    }

    private fun showStyleDialog() {
        // Clears every gift's selection on the shared info, so the info passed to the dialog
        // starts with no gift checked.
        for (info in mGoodInfo?.gifts ?: ArrayList()) {
            info.isChecked = false
        }
        // The callback's info replaces mGoodInfo, so the pay screen receives whatever the dialog
        // returned.
        GoodStyleDialogFragment.newInstance(mGoodInfo) {
            mGoodInfo = it
            val i = Intent(mContext, CardPayActivity::class.java)
            i.putExtra("m_from","good")
            i.putExtra("m_data", mGoodInfo)
            startActivity(i)
        }.show(supportFragmentManager, "style")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(event: String) {
        if (event == "order_success" || event == "pay_filed") {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code counts, and the id is read again from the launching intent, so the same
        // good is reloaded and its WebView reused.
        if (resultCode == Activity.RESULT_OK) {
            mPresenter?.getGoodDetail(intent.getStringExtra("m_data") ?: "");
        }
    }

    override fun getContentResId(): Int {
        return R.layout.activity_card_detail
    }


}
