/*
 * Shows the user's orders in one paged list that can be switched between five order types and
 * filtered by status, and handles the actions each order type offers. Picking a type swaps the
 * RecyclerView between three adapters: one for cards, one for types 2 and 4, and one for types 5
 * and 8. Any type, status, pull-to-refresh or event-bus change goes through refreshData, which
 * resets to page 1 and asks OrderListPresenter for data. The presenter answers through the
 * OrderListContract.View callbacks below, such as orderSuccess, prepaySuccess and receiptSuccess.
 * Row actions store the row position in mIndex first, so the later callback or activity result can
 * find the same row again.
 */
package com.telrorex.hhcx.activity.user

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.card.CardOrderDetailActivity
import com.telrorex.hhcx.activity.common.CommonWebViewActivity
import com.telrorex.hhcx.activity.flight.CarNumActivity
import com.telrorex.hhcx.activity.flight.FlightOrderDetailActivity
import com.telrorex.hhcx.activity.good.ExpInfoActivity
import com.telrorex.hhcx.activity.good.GoodOrderDetailActivity
import com.telrorex.hhcx.activity.passenger.AddPassengerActivity
import com.telrorex.hhcx.activity.passenger.HistoryPassengerActivity
import com.telrorex.hhcx.adapter.card.CardOrderAdapter
import com.telrorex.hhcx.adapter.flight.FlightOrderAdapter
import com.telrorex.hhcx.adapter.good.GoodOrderAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.fragment.common.PayChannelDialogFragment
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.model.good.ExpResponse
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.model.user.CommentInfo
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.AESCipher
import com.telrorex.hhcx.utils.AliPayUtil
import com.telrorex.hhcx.utils.UserManager
import com.telrorex.hhcx.utils.WXPayUtils
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_order_list.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the contract's view callbacks itself. mType, mStatus and pageNum together form the
 * query that each getData call sends.
 */
@BindEventBus
class OrderListActivity : BaseMvpActivity<OrderListContract.View, OrderListPresenter>(), OrderListContract.View {
    var mAdapter1: CardOrderAdapter? = null
    var mAdapter2: FlightOrderAdapter? = null
    var mAdapter4: GoodOrderAdapter? = null
    private var mPresenter: OrderListPresenter? = null
    /**
     * Page size sent with every request. A reply shorter than this marks the end of the list.
     */
    private var pageSize = 20
    /**
     * Current order type code, one of typeCodeList. It also picks which adapter receives the data.
     */
    private var mType = "1"
    /**
     * Current status filter, taken from statusCodeList. It is reset to the first entry's code
     * whenever the type changes.
     */
    private var mStatus = ""
    /**
     * Row position of the last row action, read back by onActivityResult, commentSuccess,
     * receiptSuccess and expSuccess.
     */
    var mIndex = 0
    /**
     * Next page to request. It starts at 1 and only grows after a full page arrives.
     */
    var pageNum = 1
    var mOrderResponse: OrderResponse? = null
    /**
     * Type labels shown in the type dialog. Index i matches typeCodeList[i] and row i of
     * statusList.
     */
    private val typeList = arrayOf("卡订单", "共享出行订单", "定制包机订单", "生活馆订单", "潮玩旅行订单")
    private val typeCodeList = arrayOf("1", "2", "4", "5", "8")
    /**
     * Status labels per type, one row per typeList entry. Each row lines up with the same row of
     * statusCodeList.
     */
    private val statusList = arrayOf(arrayOf("全部状态", "待支付", "待激活", "交易成功"),
        arrayOf("全部状态", "待确定", "预定成功", "预定失败", "已取消"),
        arrayOf("全部状态", "待确认方案", "待签署合同", "待支付", "支付完成", "已取消", "已退款"),
        arrayOf("全部状态", "待付款", "待发货", "待收货"),
        arrayOf("全部状态", "待支付", "待出行", "交易完成"))
    // Status codes sent to the server, parallel to statusList
    private val statusCodeList = arrayOf(arrayOf("", "30", "60", "70"),
        arrayOf("", "10", "60", "-10", "-20"),
        arrayOf("", "10", "20", "30", "40", "-20", "-5"),
        arrayOf("", "30", "50", "60"),
        arrayOf("", "30", "60", "70"))
    /**
     * Pay channel last chosen in the pay dialog. prepaySuccess reads it to pick the payment path.
     */
    var mPayType = "wx.precreate"

    override fun getContentResId() = R.layout.activity_order_list

    override fun initView() {
        back_iv.setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        // The presenter used by every request on this screen is created here and attached to this
        // view.
        mPresenter = OrderListPresenter().also { it.attachView(this) }
        order_type.text = typeList[0]
        // Adapter for the type-picker dialog, built once from typeList.
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, typeList)
        type_layout.setOnClickListener {
            AlertDialog.Builder(this).apply {
                // which is the picked row. It indexes typeCodeList and also selects the statusList
                // and statusCodeList row.
                setAdapter(adapter) { _, which ->
                    mType = typeCodeList[which]
                    // Example: picking the fifth entry gives mType "8", which shares mAdapter4
                    // with type "5".
                    when(mType) {
                        "1" -> recycle_view.adapter = mAdapter1
                        "2", "4" -> recycle_view.adapter = mAdapter2
                        "5", "8" -> recycle_view.adapter = mAdapter4
                    }
                    order_type.text = typeList[which]
                    // The status filter is reset so the old type's status code is not sent with
                    // the new type.
                    mStatus = ""
                    order_status.text = statusList[which][0]
                    refreshData()
                    val ss = statusList[which]
                    val adapter = ArrayAdapter(this@OrderListActivity, android.R.layout.simple_list_item_1, ss)
                    // Replaces the listener set further down so the status dialog shows this
                    // type's labels. The closure keeps which to pick the matching code row.
                    status_layout.setOnClickListener {
                        AlertDialog.Builder(this@OrderListActivity).apply {
                            setAdapter(adapter) { _, i ->
                                order_status.text = ss[i]
                                // Example: for the second type, picking index 3 sends status
                                // "-10".
                                mStatus = statusCodeList[which][i]
                                refreshData()
                            }
                        }.show()
                    }
                }
            }.show()
        }
        // Initial status setup for the first type, in use until a type is picked above.
        order_status.text = statusList[0][0]
        val ss = statusList[0]
        val adapter1 = ArrayAdapter(this, android.R.layout.simple_list_item_1, ss)
        status_layout.setOnClickListener {
            AlertDialog.Builder(this).apply {
                setAdapter(adapter1) { _, i ->
                    order_status.text = ss[i]
                    mStatus = statusCodeList[0][i]
                    refreshData()
                }
            }.show()
        }
        // Pull-down restarts from page 1. Load-more reuses pageNum, which orderSuccess has already
        // advanced after the previous full page.
        refresh_layout.setOnRefreshListener { refreshData() }
        refresh_layout.setOnLoadMoreListener { getData() }
        // Card action button: status 30 opens the pay-channel dialog, and status 60 asks the
        // presenter for certificates, answered in activeCerSuccess. Other statuses do nothing.
        mAdapter1 = CardOrderAdapter(ArrayList(), {
            when (it.status) {
                30 -> {
                    showPayDialog(it.order_id ?: "")
                }
                60 -> mPresenter?.getActiveCer(VipCardInfo(order_id = it.order_id))
            }
        }).apply {
            // Shown by the adapter while its list is empty.
            val view = View.inflate(mContext, R.layout.no_record_layout, null)
            setEmptyView(view)
            setOnItemClickListener { _, _, position ->
                val intent = Intent(mContext, CardOrderDetailActivity::class.java)
                // Only the order id is passed, under m_data.
                intent.putExtra("m_data", getItem(position)?.order_id)
                startActivity(intent)
            }
        }
        // The first lambda opens the detail screen with the whole order. The second handles button
        // taps by matching their label text, so a label not listed here does nothing.
        mAdapter2 = FlightOrderAdapter(ArrayList(), {
            val intent = Intent(mContext, FlightOrderDetailActivity::class.java)
            intent.putExtra("m_data", it)
            startActivity(intent)
        }) { text, order, i ->
            mIndex = i
            when (text) {
                "提交入场车牌号", "查看入场车牌号" -> {
                    val intent = Intent(mContext, CarNumActivity::class.java)
                    intent.putExtra("m_data", order)
                    // Request code 101 is handled in onActivityResult, which sends the plates to
                    // the presenter.
                    startActivityForResult(intent, 101)
                }
                "查看合同范本" -> {
                    val intent = Intent(mContext, CommonWebViewActivity::class.java)
                    intent.putExtra("title", "合同范本")
                    intent.putExtra("url", AppConfig.BaseHostUrl + "/agreement.html")
                    startActivity(intent)
                }
                "发表评价" -> {
                    val intent = Intent(mContext, ReleaseCommentActivity::class.java)
                    intent.putExtra("m_data", order)
                    // Request code 100 marks the row as evaluated when it returns RESULT_OK.
                    startActivityForResult(intent, 100)
                }
                "查看评价" -> {
                    // The reply arrives in commentSuccess, which uses mIndex to find the order.
                    mPresenter?.getComment(order.order_id ?: "")
                }
            }
        }.apply {
            val view = View.inflate(mContext, R.layout.no_record_layout, null)
            setEmptyView(view)
        }
        // Button handler for types 5 and 8, also dispatched on label text. mIndex is set only for
        // the actions whose replies need the row.
        mAdapter4 = GoodOrderAdapter(ArrayList(), { i, text, order ->
            when(text) {
                "立即支付" -> {
                    showPayDialog(order.order_id ?: "")
                }
                "确认收货" -> {
                    mIndex = i
                    // Asks before calling confirmReceipt. receiptSuccess then updates the row at
                    // mIndex.
                    AlertDialog.Builder(mContext).apply {
                        setMessage("确认收货？")
                        setNegativeButton(getString(R.string.cancel), null)
                        setPositiveButton(getString(R.string.confirm)) { _, _ ->
                            mPresenter?.confirmReceipt(order.order_id ?: "")
                        }
                    }.show()
                }
                "查看物流" -> {
                    mIndex = i
                    mPresenter?.getExpInfo(order.order_id ?: "")
                }
            }
        }).apply {
            val view = View.inflate(mContext, R.layout.no_record_layout, null)
            setEmptyView(view)
            setOnItemClickListener { _, _, position ->
                val intent = Intent(mContext, GoodOrderDetailActivity::class.java)
                intent.putExtra("m_data", getItem(position)?.order_id)
                startActivity(intent)
            }
        }
        // Card orders are the first type, so mAdapter1 is shown and page 1 of type "1" is loaded
        // at start.
        recycle_view.layoutManager = LinearLayoutManager(mContext)
        recycle_view.adapter = mAdapter1
        getData()
    }

    /**
     * Sends the current type, status and page. It clears nothing, so it also serves as load-more.
     */
    private fun getData() {
        mPresenter?.getOrderList(mType, mStatus, pageNum, pageSize)
    }

    /**
     * Clears no-more-data so load-more works again and resets to page 1. It empties every adapter
     * so rows from the old type or filter are not shown, then loads.
     */
    private fun refreshData() {
        refresh_layout.setNoMoreData(false)
        pageNum = 1
        mAdapter1?.replaceData(ArrayList())
        mAdapter2?.replaceData(ArrayList())
        mAdapter2?.replaceData(ArrayList())
        mAdapter4?.replaceData(ArrayList())
        mAdapter4?.replaceData(ArrayList())
        getData()
    }

    /**
     * pageNum still holds the requested page here, because orderSuccess calls this before
     * advancing it. A value of 1 therefore means the call came from a refresh.
     */
    override fun finishRefresh() {
        if (pageNum == 1) {
            refresh_layout.finishRefresh()
        } else {
            refresh_layout.finishLoadMore()
        }
    }

    /**
     * Example with pageSize 20: 20 rows advance pageNum to 2 and are appended. 7 rows set
     * no-more-data, leave pageNum unchanged and are appended. An empty first page clears the
     * current adapter so its empty view shows.
     */
    override fun orderSuccess(it: ArrayList<OrderDetailInfo>?) {
        finishRefresh()
        if (it.isNullOrEmpty() || it.size < pageSize) {
            refresh_layout.setNoMoreData(true)
            if (pageNum == 1) {
                when (mType) {
                    "1" -> mAdapter1?.replaceData(ArrayList())
                    "2", "4" -> mAdapter2?.replaceData(ArrayList())
                    "5", "8" -> mAdapter4?.replaceData(ArrayList())
                }
            }
        } else {
            pageNum++
        }
        // Rows go to the adapter for the current mType. A null list adds nothing.
        when(mType) {
            "1" -> mAdapter1?.addData(it ?: ArrayList())
            "2", "4" -> mAdapter2?.addData(it ?: ArrayList())
            "5", "8" -> mAdapter4?.addData(it ?: ArrayList())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Updates the row locally instead of reloading the list.
            mAdapter2?.getItem(mIndex)?.evaluated = "1"
            mAdapter2?.notifyItemChanged(mIndex)
        }
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // The plates come back as data1 (departure) and data2 (destination). They are sent to
            // the server and written into the row at once, since carNumSuccess does nothing.
            mPresenter?.setCarNum(mAdapter2?.getItem(mIndex)?.order_id ?: "", data?.getStringExtra("data1") ?: "", data?.getStringExtra("data2") ?: "")
            mAdapter2?.getItem(mIndex)?.flightData?.departure_car_license = data?.getStringExtra("data1")
            mAdapter2?.getItem(mIndex)?.flightData?.destination_car_license = data?.getStringExtra("data2")
            mAdapter2?.notifyItemChanged(mIndex)
        }
    }

    /**
     * With no certificates, the user is sent to add a passenger. Otherwise the decrypted
     * certificates go to the history screen. Both screens receive the card info under m_date.
     */
    override fun activeCerSuccess(certificates: ArrayList<CertificateInfo>?, vipCardInfo: VipCardInfo) {
        if (certificates.isNullOrEmpty()) {
            val intent = Intent(mContext, AddPassengerActivity::class.java)
            intent.putExtra("title", "绑定乘机人")
            intent.putExtra("m_date", vipCardInfo)
            startActivity(intent)
        } else {
            certificates.forEach {
                // Each certificate's data is decrypted with the user token as key and its own iv.
                // The result is parsed as JSON into PassengerInfo through PassengerInfoTypeToken.
                it.passengerInfo = Gson().fromJson(AESCipher.aesDecryptString(it.data, UserManager.getUserToken(), it.iv), PassengerInfoTypeToken().type)
            }
            val intent = Intent(mContext, HistoryPassengerActivity::class.java)
            intent.putExtra("m_data", certificates)
            intent.putExtra("m_date", vipCardInfo)
            startActivity(intent)
        }
    }

    /**
     * The channel comes from mPayType, set in showPayDialog before the request. A value matching
     * neither string starts no payment.
     */
    override fun prepaySuccess(it: OrderResponse?) {
        mOrderResponse = it
        if (mPayType == "wx.precreate") {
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
        if (mPayType == "trade.precreate") {
            AliPayUtil.commonPayCarV2(mContext, "card", mOrderResponse?.prepay?.appPayRequest?.orderStr, mOrderResponse)
        }
    }

    /**
     * Stores the chosen channel before calling orderPrepay so prepaySuccess knows how to pay.
     */
    private fun showPayDialog(order_id: String) {
        PayChannelDialogFragment.newInstance { payType ->
            mPayType = payType
            mPresenter?.orderPrepay(payType, order_id)
        }.show(supportFragmentManager, "payChannelDialog")
    }

    /**
     * Event-bus subscriber on the main thread. These three messages reload page 1 of the current
     * type and filter. It overloads getString by parameter type, so the getString(R.string...)
     * calls above still reach the resource lookup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str: String) {
        when(str) {
            "active_success", "refresh_order", "pay_success" -> refreshData()
        }
    }

    /**
     * Opens the comment screen with the row's order and the fetched comment under m_date, not for
     * a result.
     */
    override fun commentSuccess(it: CommentInfo?) {
        val intent = Intent(mContext, ReleaseCommentActivity::class.java)
        intent.putExtra("m_data", mAdapter2?.getItem(mIndex))
        intent.putExtra("m_date", it)
        startActivity(intent)
        mAdapter2?.notifyItemChanged(mIndex)
    }

    /**
     * Sets the row to status 70 locally rather than reloading the list.
     */
    override fun receiptSuccess() {
        mAdapter4?.getItem(mIndex)?.status = 70
        mAdapter4?.notifyItemChanged(mIndex)
    }

    /**
     * Passes the row's order and the tracking reply to the logistics screen.
     */
    override fun expSuccess(it: ExpResponse?) {
        val intent = Intent(mContext, ExpInfoActivity::class.java)
        intent.putExtra("m_data", mAdapter4?.getItem(mIndex))
        intent.putExtra("m_date", it)
        startActivity(intent)
    }

    /**
     * Nothing to do here, because onActivityResult has already updated the row.
     */
    override fun carNumSuccess() {}
}
