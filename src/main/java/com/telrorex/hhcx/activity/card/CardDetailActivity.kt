/*
 * Shows one membership card's detail screen and its purchase entry. initView attaches the
 * presenter and, if the launching intent has an "m_data" id, requests the card. The presenter
 * answers through cardSuccess, which fills the banner, prices, gifts, buy button state and a
 * single reused WebView. A buy tap needs the agreement checkbox, then opens CardPayActivity either
 * directly or after the style dialog. A RESULT_OK from payment reloads the same id, and two
 * EventBus strings close the screen.
 */
package com.telrorex.hhcx.activity.card

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.common.CommonWebViewActivity
import com.telrorex.hhcx.activity.good.GoodDetailActivity
import com.telrorex.hhcx.activity.photo.PicturePreviewActivity
import com.telrorex.hhcx.adapter.flight.AirplaneBannerAdapter
import com.telrorex.hhcx.adapter.good.GiftListAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.fragment.card.CardStyleDialogFragment
import com.telrorex.hhcx.model.card.CardInfo
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.jaeger.library.StatusBarUtil
import com.jaychang.st.SimpleText
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import kotlinx.android.synthetic.main.activity_card_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class CardDetailActivity : BaseMvpActivity<CardDetailContract.View, CardDetailPresenter>(), CardDetailContract.View {
    /**
     * Holds the last card the presenter delivered; the style dialog may replace it, and it is the
     * object sent to CardPayActivity as "m_data".
     */
    var mCardInfo: CardInfo? = null
    /**
     * Stays null until the first cardSuccess; once set, it marks that the view is already inside
     * layout.
     */
    private var mWebView: WebView? = null
    override fun getContentResId() =  R.layout.activity_card_detail

    override fun initView() {
        back_iv.setOnClickListener {
            finish()
        }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        // The presenter must be attached before getCardDetail, or the result has no view to reach.
        mPresenter = CardDetailPresenter()
        mPresenter?.attachView(this)
        // Without this extra no request is sent, cardSuccess never runs, and mCardInfo stays null.
        if(intent.hasExtra("m_data")){
            mPresenter?.getCardDetail(intent.getStringExtra("m_data") ?: "")
        }
        agreement_layout.visibility = View.VISIBLE
        // Only the bracketed title inside the sentence is coloured and clickable; tapping it opens
        // CommonWebViewActivity on "/card.html" under AppConfig.BaseHostUrl.
        agreement.text = SimpleText.from("请阅读并同意《华航季度会员卡服务协议》").all("《华航季度会员卡服务协议》").textColor(R.color.color_01C3C3).onClick(agreement) { _, _, _ ->
            startActivity(Intent(mContext, CommonWebViewActivity::class.java).apply { putExtra("url", AppConfig.BaseHostUrl + "/card.html") })
        }

        buy.setOnClickListener {
            // The checkbox gates both purchase paths, direct payment and the style dialog.
            if(!cb.isChecked){
                ToastUtil.showShort("请阅读并同意华航季度会员卡服务协议")
                return@setOnClickListener
            }
            // cardSuccess sets a different label for delisted or sold-out cards, so in those
            // states a tap does nothing here.
            if(buy.text == getString(R.string.buy_now)){
                // Single-style cards without gifts go straight to payment; others pick a style first
                if((mCardInfo?.multi_style != "1") && mCardInfo?.gifts.isNullOrEmpty()){
                    // No style is chosen on this path, so the base price becomes the charged
                    // price; a null price is sent as 0.0.
                    mCardInfo?.choosePrice = mCardInfo?.price?:0.0
                    // onActivityResult ignores the request code, so any RESULT_OK from this launch
                    // triggers a reload.
                    startActivityForResult(Intent(mContext, CardPayActivity::class.java).apply {
                        putExtra("m_from", "card")
                        putExtra("m_data", mCardInfo)
                    }, 100)
                }else{
                    showStyleDialog()
                }
            }

        }

    }

    /**
     * The presenter may pass null; then prices show 0.0, the gift group stays visible, and the
     * button falls to buy_now.
     */
    override fun cardSuccess(it: CardInfo?) {
        mCardInfo = it
        // The banner is configured only when pictures exist; otherwise it is left untouched.
        if(!mCardInfo?.pics.isNullOrEmpty()){
            (banner as Banner<String, AirplaneBannerAdapter>?)?.apply {
                setAdapter(AirplaneBannerAdapter(mCardInfo?.pics?: arrayListOf(), onItemClick = { position ->
                    startActivity(Intent(mContext, PicturePreviewActivity::class.java).apply {
                        // The preview receives the whole picture list plus the tapped index under
                        // "m_date".
                        putExtra("m_data", mCardInfo?.pics)
                        putExtra("m_date", position)
                    })
                }))
                indicator = RectangleIndicator(mContext)
                isAutoLoop(false)
            }
        }

        price.text = StringUtils.formatPrice(mCardInfo?.price?:0.0)
        price_bottom.text = StringUtils.formatPrice(mCardInfo?.price?:0.0)
        // Only the market price gets the rmb prefix; both sale-price fields show the bare
        // formatted number.
        original_price.text = getString(R.string.rmb) + StringUtils.formatPrice(mCardInfo?.market_price?:0.0)
        name.text = mCardInfo?.name
        desc.text = mCardInfo?.remark
        // Only an empty remark hides the text; a null remark makes the check false, so the view
        // stays visible with no text.
        desc.visibility = if(mCardInfo?.remark?.isEmpty() == true){
            View.GONE
        }else {
            View.VISIBLE
        }

        // A null gift list also leaves the group visible, because null isEmpty() == true is false,
        // yet no adapter is set below.
        gift_group.visibility = if(mCardInfo?.gifts?.isEmpty() == true){
            View.GONE
        }else{
            View.VISIBLE
        }
        mCardInfo?.gifts?.apply {
            if(isNotEmpty()){
                val adapter = GiftListAdapter(this, onItemClick = {
                    startActivity(Intent(mContext, GoodDetailActivity::class.java).apply {
                        putExtra("m_data", it)
                    })
                })
                gift_rv.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
                gift_rv.adapter = adapter
            }
        }
        // Status is checked before stock, so a delisted card with reserve "0" shows the delisted
        // label; both disabled states use the lighter colour.
        if(mCardInfo?.status == "0") {
            buy.text = "商品已下架"
            buy.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_99E6E7))
        } else {
            if(mCardInfo?.reserve == "0") {
                buy.text = "已售罄"
                buy.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_99E6E7))
            }else{
                buy.text = getString(R.string.buy_now)
                buy.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_01C3C3))
            }
        }

        // One WebView is added on the first call and loaded again on each reload, so a reload after
        // returning from payment replaces the description.
        val wv = mWebView ?: WebView(layout.context)
        // The content is wrapped by StringUtils.getHtmlData and loaded with no base URL.
        wv.loadDataWithBaseURL(null, StringUtils.getHtmlData(mCardInfo?.content?:""), "text/html", "utf-8", null)
        wv.isHorizontalScrollBarEnabled = false
        wv.isVerticalScrollBarEnabled = false
        if (mWebView == null) {
            mWebView = wv
            layout.addView(wv)
        }
    }

    /**
     * Clears every gift's check mark so the dialog opens with nothing preselected, even after an
     * earlier round.
     */
    private fun showStyleDialog(){
        mCardInfo?.gifts?.forEach {
            it.isChecked = false
        }
        // The dialog's card replaces mCardInfo and is what payment receives; the detail views are
        // not redrawn.
        CardStyleDialogFragment.newInstance(mCardInfo) {
            mCardInfo = it
            startActivityForResult(Intent(mContext, CardPayActivity::class.java).apply {
                putExtra("m_from", "card")
                putExtra("m_data", mCardInfo)
            }, 100)
        }.show(supportFragmentManager, "style")
    }

    /**
     * Receives String events on the main thread; only these two keys close the screen, and other
     * strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str:String){
        if(str == "order_success" || str == "pay_filed"){
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == RESULT_OK){
            // Reloads with the id from the launching intent so that fresh status and stock update
            // the button.
            mPresenter?.getCardDetail(intent.getStringExtra("m_data") ?: "")
        }
    }

    private var mPresenter: CardDetailPresenter? = null
}
