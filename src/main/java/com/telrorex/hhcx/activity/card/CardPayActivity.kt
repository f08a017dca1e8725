/*
 * A checkout page that shows either a card or a goods item, collects an address and a payment
 * method, and sends the order. The "m_from" extra picks the card or goods path. The page is filled
 * from the "m_data" extra, and the presenter may be asked for a default address, which arrives in
 * defaultSuccess. A later pick comes back through onActivityResult. Both set mAddressId, which the
 * create-order methods pass on with mPayType. orderSuccess starts WeChat or Alipay payment, and
 * event-bus strings then open a result page and close this one.
 */
package com.telrorex.hhcx.activity.card

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.address.MyAddressActivity
import com.telrorex.hhcx.activity.flight.OrderSuccessActivity
import com.telrorex.hhcx.activity.good.GoodOrderDetailActivity
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.address.AddressInfo
import com.telrorex.hhcx.model.card.CardInfo
import com.telrorex.hhcx.model.flight.CreateOrderParameter
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.model.good.GoodDetailInfo
import com.telrorex.hhcx.utils.AddressAreaUtils
import com.telrorex.hhcx.utils.AliPayUtil
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.UserManager
import com.telrorex.hhcx.utils.WXPayUtils
import com.jaeger.library.StatusBarUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 卡片支付页面
 */
@BindEventBus
class CardPayActivity : BaseMvpActivity<CardPayContract.View, CardPayPresenter>(), CardPayContract.View{
    private var mCardInfo: CardInfo?=null
    /**
     * Created and attached in initView before showCard or showGood run, because both may call
     * getDefaultAddress through it.
     */
    private var mPresenter: CardPayPresenter?=null
    var mGoodInfo: GoodDetailInfo?=null
    var mFrom: String = ""
    var mOrderResponse: OrderResponse?=null
    /**
     * Starts as the WeChat value, so an order sent before the radio group changes pays by WeChat;
     * orderSuccess compares against the same two strings to choose the payment call.
     */
    var mPayType="wx.precreate"
    /**
     * Filled by defaultSuccess or onActivityResult; the submit check treats null and empty alike.
     */
    var mAddressId: String?="" //收货地址id

    override fun getContentResId(): Int = R.layout.activity_card_pay

    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)

        mPresenter= CardPayPresenter()
        mPresenter?.attachView(this)
        // Without the extra mFrom stays empty, so neither page setup runs and a submit click
        // creates no order.
        if (intent.hasExtra("m_from")){
            mFrom=intent.getStringExtra("m_from")?:""
        }
        if (mFrom=="card"){
            showCard()
        }
        if (mFrom=="good"){
            showGood()
        }
        findViewById<RadioGroup>(R.id.pay_rg).setOnCheckedChangeListener { _, id ->
            when(id){
                R.id.wx_pay -> mPayType="wx.precreate"
                R.id.ali_pay -> mPayType="trade.precreate"
            }
        }
        findViewById<TextView>(R.id.submit).setOnClickListener{
            if (QuickClickUtils.isFastClick()){
                return@setOnClickListener
            }
            // Without a login the login screen opens and this click sends no order.
            if (!UserManager.isLogin()){
               Login()
               return@setOnClickListener
            }
            // The address test runs only when no_deliver is visible with text other than the
            // no-delivery string, which is the prompt defaultSuccess shows when there is no
            // default address. When an address is shown, no_deliver is GONE and the test is
            // skipped.
            if (findViewById<TextView>(R.id.no_deliver).visibility==View.VISIBLE){
                 if (findViewById<TextView>(R.id.no_deliver).text!=getString(R.string.no_deliver)){
                     if(mAddressId.isNullOrEmpty()){
                         ToastUtil.showShort("请选择收货地址")
                         return@setOnClickListener
                     }
                 }
            }
            if (mFrom=="card"){
                createCardOrder()
            }
            if (mFrom=="good"){
                createGoodOrder()
            }
        }
    }

    /**
     * Reads the CardInfo extra and fills the gift, delivery, style, image, name and price views; a
     * card always counts as one unit.
     */
    private fun showCard(){
        if (intent.hasExtra("m_data")){
            mCardInfo=intent.getParcelableExtra("m_data")
        }
        // Becomes true if any checked gift needs delivery; the test below uses it to fall back to
        // the no-delivery display.
        var isNeedAddress=false
        mCardInfo?.gifts?.let {
            for(item in it){
                if (item.isChecked==true){
                    findViewById<Group>(R.id.gift_group).visibility=View.VISIBLE
                    // Each checked gift overwrites this label, so with several checked only the
                    // last name stays on screen.
                    findViewById<TextView>(R.id.gift).text=item.name
                    if (item.need_delivery=="1"){
                        isNeedAddress=true
                        mPresenter?.getDefaultAddress()
                        findViewById<Group>(R.id.del_group).visibility=View.VISIBLE
                    }else{
                        //该赠品不需要配送
                        findViewById<TextView>(R.id.no_deliver).visibility=View.VISIBLE
                        findViewById<Group>(R.id.del_group).visibility=View.GONE
                        findViewById<TextView>(R.id.no_deliver).text=getString(R.string.no_deliver)
                    }
                }
            }
        }
        // Covers no gifts, no checked gift, or checked gifts that need no delivery. The
        // no-delivery text it sets also makes the submit check skip the address test.
        if (isNeedAddress==false){
            findViewById<TextView>(R.id.no_deliver).visibility=View.VISIBLE
            findViewById<Group>(R.id.del_group).visibility=View.GONE
            findViewById<TextView>(R.id.no_deliver).text=getString(R.string.no_deliver)
        }

        if (!mCardInfo?.styleId.isNullOrEmpty()){
            findViewById<TextView>(R.id.good_style).visibility=View.VISIBLE
            // The style text is shown with the "已选：" prefix removed.
            findViewById<TextView>(R.id.good_style).text=mCardInfo?.styleChoose?.replace("已选：","")
        }

        // Only the first picture is shown, appended to the image host URL (the host alone without one).
        ImageUtil.displayImage(findViewById(R.id.pic),AppConfig.ImgHostUrl+(mCardInfo?.pics?.firstOrNull() ?: ""),0)
        findViewById<TextView>(R.id.name).text=mCardInfo?.name
        findViewById<TextView>(R.id.tag).text="未激活有效期内可退"
        findViewById<TextView>(R.id.price_good).text=getString(R.string.rmb)+StringUtils.formatPrice(mCardInfo?.choosePrice?:0.0)
        // The total copies the single price, since a card order has no quantity.
        findViewById<TextView>(R.id.price_total).text=findViewById<TextView>(R.id.price_good).text
        // The bottom bar holds the bare number without the currency prefix.
        findViewById<TextView>(R.id.price_bottom).text=StringUtils.formatPrice(mCardInfo?.choosePrice?:0.0)
    }

    /**创建卡片订单*/
    private fun createCardOrder(ignoreGift: String="") {
        // Ends as the goods_id of the last checked gift, or empty when none is checked or the id
        // is null.
        var gift=""
        mCardInfo?.gifts?.let {
            for (item in it) {
                if (item.isChecked == true) {
                    gift = item.goods_id ?: ""
                }
            }
        }
        // Positional arguments. Compared with createGoodOrder, the card id fills the slot where
        // the goods order passes null, and the goods id slot stays null. Address id, gift, pay
        // type and ignoreGift sit in the same slots in both.
        val parameter=CreateOrderParameter("1","3","1","0",
            "1",mCardInfo?.card_define_id,null,mCardInfo?.styleId,null,null,null,mAddressId,
            null,null,null,null,null,null,null,gift,
            null,null,mPayType,ignoreGift)
        mPresenter?.createOrder(parameter)
    }

    private fun showGood(){
        if (intent.hasExtra("m_data")){
            mGoodInfo=intent.getParcelableExtra("m_data")
        }
        // Delivery is needed if either the goods item or a checked gift requires it; each case
        // asks the presenter for the default address.
        if (mGoodInfo?.need_delivery=="1"){
            mPresenter?.getDefaultAddress()
            findViewById<Group>(R.id.del_group).visibility=View.VISIBLE
        }else{
            //该商品不需要配送
            findViewById<TextView>(R.id.no_deliver).visibility=View.VISIBLE
            findViewById<Group>(R.id.del_group).visibility=View.GONE
            findViewById<TextView>(R.id.no_deliver).text=getString(R.string.no_deliver)
        }
        // The note box appears only for types "1" and "2", though createGoodOrder sends the note
        // field's text for every type.
        findViewById<Group>(R.id.note_group).visibility=
            if (mGoodInfo?.type=="1"|| mGoodInfo?.type=="2") View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tag).text=if (
            mGoodInfo?.return_type=="1" )"7天无理由退货" else "不支持退货"
        mGoodInfo?.gifts?.let {
            for(item in it){
                if (item.isChecked==true){
                    findViewById<Group>(R.id.gift_group).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.gift).text=item.name
                    // If the goods need no delivery but this gift does, the address row is shown
                    // again. defaultSuccess then replaces the no-delivery text set above.
                    if (item.need_delivery=="1") {
                        mPresenter?.getDefaultAddress()
                        findViewById<Group>(R.id.del_group).visibility = View.VISIBLE
                    }
                }
            }
        }

        if (!mGoodInfo?.styleId.isNullOrEmpty()){
            findViewById<TextView>(R.id.good_style).visibility=View.VISIBLE
            findViewById<TextView>(R.id.good_style).text=mGoodInfo?.styleChoose?.replace("已选：","")
        }

        ImageUtil.displayImage(findViewById(R.id.pic),AppConfig.ImgHostUrl+(mGoodInfo?.pics?.firstOrNull() ?: ""),0)
        findViewById<TextView>(R.id.name).text=mGoodInfo?.name
        findViewById<TextView>(R.id.good_num).text="x"+mGoodInfo?.selectAmount
        findViewById<TextView>(R.id.price_good).text=getString(R.string.rmb)+StringUtils.formatPrice(mGoodInfo?.choosePrice?:0.0)
        // Unit price times the selected amount, for example 12.5 × 3 = 37.5 before formatting; a
        // null amount gives a total of 0.
        findViewById<TextView>(R.id.price_total).text=getString(R.string.rmb)+StringUtils.formatPrice((mGoodInfo?.choosePrice?:0.0)*(mGoodInfo?.selectAmount?:0))
        // Reuses the formatted total with the currency prefix stripped, so the bottom bar and the
        // total always agree.
        findViewById<TextView>(R.id.price_bottom).text=findViewById<TextView>(R.id.price_total).text.toString().replace(getString(R.string.rmb),"")
    }

    /*创建商品订单*/
    private fun createGoodOrder(ignoreGift: String="") {
        var gift=""
        mGoodInfo?.gifts?.let {
            for(item in it){
                if (item.isChecked==true){
                        gift=item.goods_id?:""
                }
            }
        }
        // Maps the goods type to the order type: "1" gives "5", "2" gives "6", "3" gives "8". Any
        // other or null type leaves it empty.
        var type=""
        when(mGoodInfo?.type){
           "1" -> type="5"
           "2" -> type="6"
           "3" -> type="8"
        }
        // The selected amount goes in as a string, and the note text is read from the field at
        // send time.
        val parameter= CreateOrderParameter(type,"3","1","0",
            mGoodInfo?.selectAmount?.toString(),null,mGoodInfo?.goods_id,mGoodInfo?.styleId,null,
            null,null,mAddressId,null,null,null,
            findViewById<AppCompatEditText>(R.id.message_et).text.toString(),null,null,null,
            gift,null,null,mPayType,ignoreGift)
        mPresenter?.createOrder(parameter)

    }

    //创建订单成功
    override fun orderSuccess(orderResponse: OrderResponse?) {
        // Kept so the later "pay_success" and "pay_filed" events can pass the order on.
        mOrderResponse=orderResponse
        if (mPayType=="wx.precreate"){
            // The WeChat request is built from prepay.appPayRequest, with the fixed package value
            // "Sign=WXPay".
            WXPayUtils.WXPayBuilder()
                .setAppId(mOrderResponse?.prepay?.appPayRequest?.appid)
                .setPartnerId(mOrderResponse?.prepay?.appPayRequest?.partnerid)
                .setPrepayId(mOrderResponse?.prepay?.appPayRequest?.prepayid)
                .setPackageValue("Sign=WXPay")
                .setNonceStr(mOrderResponse?.prepay?.appPayRequest?.noncestr)
                .setTimeStamp(mOrderResponse?.prepay?.appPayRequest?.timestamp.toString())
                .setSign(mOrderResponse?.prepay?.appPayRequest?.sign)
                .build().toWXPayNotSign(this)
        }
        if (mPayType=="trade.precreate"){
            // Alipay gets the order string, mFrom and the whole response.
            AliPayUtil.commonPayCarV2(mContext,mFrom,
                mOrderResponse?.prepay?.appPayRequest?.orderStr,mOrderResponse)
        }
    }

    //获取默认收货地址情况
    override fun defaultSuccess(addressInfo: AddressInfo?) {
        // The address row becomes clickable only once the presenter has answered; request code 100
        // opens the address list in picking mode.
        findViewById<ConstraintLayout>(R.id.address_layout).setOnClickListener{
            val addressIntent=Intent(mContext, MyAddressActivity::class.java)
            addressIntent.putExtra("m_data","address")
            startActivityForResult(addressIntent,100)
        }
        // With no default, the prompt text is shown, and the submit check then requires an address
        // before sending.
        if (addressInfo==null){
            //没有默认地址
            findViewById<TextView>(R.id.no_deliver).text="请选择一个地址"
            findViewById<TextView>(R.id.no_deliver).visibility=View.VISIBLE
            findViewById<Group>(R.id.address_group).visibility=View.GONE
        }else{
            findViewById<TextView>(R.id.no_deliver).visibility=View.GONE
            findViewById<Group>(R.id.address_group).visibility=View.VISIBLE
            mAddressId=addressInfo.user_address_id
            findViewById<TextView>(R.id.address).text=
                AddressAreaUtils.getArea(mContext,addressInfo.area_id?:"")+ addressInfo.address
            // Name and phone are joined by two carriage returns.
            findViewById<TextView>(R.id.address_person).text=addressInfo.realname+"\r\r"+addressInfo.mobile
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK result with an "m_data" extra is read as an AddressInfo, whatever its
        // request code.
        if (resultCode== Activity.RESULT_OK&&data!=null){
            if (data.hasExtra("m_data")){
                val item=data.getParcelableExtra<AddressInfo>("m_data")
                mAddressId=item?.user_address_id
                // the picked address replaces "请选择一个地址" when there was no default address
                findViewById<TextView>(R.id.no_deliver).visibility=View.GONE
                findViewById<Group>(R.id.address_group).visibility=View.VISIBLE
                findViewById<TextView>(R.id.address).text=
                    AddressAreaUtils.getArea(mContext,item?.area_id?:"")+ item?.address
                findViewById<TextView>(R.id.address_person).text=item?.realname+"\r\r"+item?.mobile
            }
        }
    }

    /**
     * 在主线程调用
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str: String){
        // Payment success opens the success page, passing the card or goods origin.
        if (str=="pay_success"){
            val intent = Intent(mContext, OrderSuccessActivity::class.java)
            intent.putExtra("m_from",mFrom)
            // mOrderResponse may still be null if no order was created.
            intent.putExtra("m_data",mOrderResponse)
            startActivity(intent)
        }
        // Sent after the success flow so this page closes behind it.
        if (str=="order_success"){
            finish()
        }
        // On a failed payment the order detail page opens for the matching order type. This page
        // then finishes in every case, even when mFrom is neither value.
        if (str=="pay_filed"){
            if (mFrom=="card"){
               val intent = Intent(mContext, CardOrderDetailActivity::class.java)
               intent.putExtra("m_data",mOrderResponse?.order_id)
               startActivity(intent)
            }else{
                if (mFrom=="good"){
                    val intent = Intent(mContext, GoodOrderDetailActivity::class.java)
                    intent.putExtra("m_data",mOrderResponse?.order_id)
                    startActivity(intent)
                }
            }
            finish()
        }
    }

    /**
     * Shown when the chosen gift is out of stock. Continuing resends the same kind of order with
     * ignoreGift set to "1". Going back returns RESULT_OK and closes the page.
     */
    override fun giftEmpty() {
        val builder = AlertDialog.Builder(mContext)
        builder.setMessage("所选赠品已经送完")

        builder.setPositiveButton("继续下单") { _, _ ->
            if (mFrom=="card"){
                createCardOrder("1")
            }
            if (mFrom=="good"){
                createGoodOrder("1")
            }
        }

        builder.setNegativeButton("返回") { _, _ ->
            setResult(RESULT_OK)
            finish()
        }

        builder.show()
    }

}
