/*
 * Shows one flight order, configures its action buttons, and lets the user act on it. The order id
 * comes from the "m_data" extra, and the presenter loads the order and answers through
 * detailSuccess, which fills the views, progress bar and buttons from the order's type ("2" or
 * "4") and numeric status. The three buttons decide what to do from the label detailSuccess gave
 * them, so the labels carry the screen's state. Cancelling, submitting plate numbers or posting a
 * comment goes back through the presenter, and the screen reloads the order afterwards. A
 * "refresh_order" string on the EventBus tells other screens that the order changed.
 */
package com.telrorex.hhcx.activity.flight

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.common.CommonWebViewActivity
import com.telrorex.hhcx.activity.trip.TripDetailActivity
import com.telrorex.hhcx.activity.user.ReleaseCommentActivity
import com.telrorex.hhcx.adapter.flight.FlightOrderDetailAdapter
import com.telrorex.hhcx.adapter.flight.OrderDetailPassengerAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.fragment.common.SelectReasonDialogFragment
import com.telrorex.hhcx.fragment.flight.FlightOrderTripFragment
import com.telrorex.hhcx.model.passenger.PassengerInfo
import com.telrorex.hhcx.model.trip.TripInfo
import com.telrorex.hhcx.model.user.CancelOrderResponse
import com.telrorex.hhcx.model.user.CommentInfo
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.model.user.OrderSegmentInfo
import com.telrorex.hhcx.utils.AESCipher
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.UserManager
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_flight_order_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class FlightOrderDetailActivity : BaseMvpActivity<FlightOrderDetailContract.View, FlightOrderDetailPresenter>(), FlightOrderDetailContract.View {
    /**
     * Created and attached in initView. Every presenter call in this class goes through this
     * field.
     */
    private var mPresenter: FlightOrderDetailPresenter? = null
    /**
     * Latest order from detailSuccess, or null until the first load returns. The buttons pass it
     * on to other screens as the "m_data" extra.
     */
    var mOrderInfo: OrderDetailInfo? = null
    /**
     * Stays "" when the screen is opened without an "m_data" extra, and then no order is ever
     * loaded.
     */
    var mOrderId = ""
    /**
     * Filled by commentSuccess and only fetched for type "4" orders at status 70. Until then it
     * keeps its old value, which is null at first.
     */
    var mCommentInfo: CommentInfo? = null
    /**
     * Last reason picked in the cancel dialog, reused when cancelSuccess asks for confirmation and
     * the request is sent again.
     */
    var mReason = ""

    override fun getContentResId(): Int {
        return R.layout.activity_flight_order_detail
    }

    override fun initView() {
        back_iv.setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)

        /**
         * p层
         */
        mPresenter = FlightOrderDetailPresenter()
        // The view must be attached before getOrderDetail, because the presenter's callbacks land
        // on this activity.
        mPresenter!!.attachView(this)

        if (intent.hasExtra("m_data")) {
            // getStringExtra can return null, so the id falls back to "".
            mOrderId = intent.getStringExtra("m_data") ?: ""
            mPresenter!!.getOrderDetail(mOrderId)
        }
        btn1.setOnClickListener {
            // Taps that QuickClickUtils reports as too fast are dropped, so one tap cannot open
            // the next screen twice.
            if (QuickClickUtils.isFastClick()) return@setOnClickListener
            // The action depends only on the label detailSuccess set. A hidden button has its
            // label cleared to "", which matches no branch.
            val btnText = btn1.text
            when {
                btnText == "提交入场车牌号" || btnText == "查看入场车牌号" -> {
                    val intent = Intent(mContext, CarNumActivity::class.java)
                    intent.putExtra("m_data", mOrderInfo)
                    // Request code 101 is matched in onActivityResult, which sends the returned
                    // plate numbers to the presenter.
                    startActivityForResult(intent, 101)
                }
                btnText == "发表评价" -> {
                    val intent = Intent(mContext, ReleaseCommentActivity::class.java)
                    intent.putExtra("m_data", mOrderInfo)
                    // Request code 100 makes onActivityResult reload the order and post
                    // "refresh_order" once the comment screen returns RESULT_OK.
                    startActivityForResult(intent, 100)
                }
                btnText == "查看评价" -> {
                    val intent = Intent(mContext, ReleaseCommentActivity::class.java)
                    intent.putExtra("m_data", mOrderInfo)
                    // Passes the comment loaded by commentSuccess under a second key, "m_date", so
                    // the comment screen can show it.
                    intent.putExtra("m_date", mCommentInfo)
                    startActivity(intent)
                }
            }
        }
        btn2.setOnClickListener {
            if (QuickClickUtils.isFastClick()) return@setOnClickListener
            val btnText = btn2.text
            when {
                btnText == "取消订单" -> {
                    // The cancel request is sent only from the dialog's callback, after the user
                    // picks a reason.
                    showReasonDialog()
                }
                btnText == "查看合同范本" -> {
                    val intent = Intent(mContext, CommonWebViewActivity::class.java)
                    intent.putExtra("title", "合同范本")
                    intent.putExtra("url", AppConfig.BaseHostUrl + "/agreement.html")
                    startActivity(intent)
                }
            }
        }
        btn3.setOnClickListener {
            val intent = Intent(mContext, TripDetailActivity::class.java)
            intent.putExtra("m_data", mOrderId)
            // Sends the order-level flight id. This is null when the order or its flightData has
            // not loaded.
            intent.putExtra("m_date", mOrderInfo?.flightData?.flight_id)
            startActivity(intent)
        }

    }

    /**
     * Rebuilds the segment list, status header, contact fields and the type-specific sections each
     * time an order arrives. Every reload after cancelling, commenting or an EventBus event passes
     * through here.
     */
    override fun detailSuccess(detail: OrderDetailInfo?) {
        mOrderInfo = detail
        val adapter = FlightOrderDetailAdapter(mOrderInfo?.flightData?.segment_list, mOrderInfo?.flightData?.passenger_num
                ?: "", mOrderInfo?.status ?: 0)
        flight_rv.layoutManager = LinearLayoutManager(mContext)
        flight_rv.adapter = adapter
        if (mOrderInfo?.status == 60 || mOrderInfo?.status == 70) {
            // Only for statuses 60 and 70 does tapping segment row N ask for trip details. The
            // request carries the order id and segment_list[N].flight_id, and the answer comes
            // back through the TripInfo overload of detailSuccess.
            adapter.setOnItemClickListener { _, _, position ->
                mPresenter?.getTripDetail(mOrderInfo?.order_id
                        ?: "", mOrderInfo?.flightData?.segment_list?.get(position)?.flight_id ?: "")
            }
        }

        //status
        status.text = StringUtils.getOrderStatus(detail?.status ?: 0, detail?.type ?: "")
        status.setCompoundDrawablesRelativeWithIntrinsicBounds(when {
            // The checks run in order, so a refund (-5) gets the done icon before any other
            // negative status gets the close icon. Statuses 40 to 70 get the done icon, and
            // everything else gets the clock.
            detail?.status == -5 -> ContextCompat.getDrawable(mContext, R.mipmap.order_done)
            // The elvis operator binds tighter than "<" and "in", so a missing status counts as 0.
            // For example, a status of -20 gets the close icon, and a missing status gets the
            // clock.
            detail?.status ?: 0 < 0 -> ContextCompat.getDrawable(mContext, R.mipmap.order_close)
            detail?.status ?: 0 in 40..70 -> ContextCompat.getDrawable(mContext, R.mipmap.order_done)
            else -> ContextCompat.getDrawable(mContext, R.mipmap.order_clock)
        }, null, null, null)

        //sub_text
        sub_text.text = when (detail?.status) {
            -20 -> {
                // Statuses -20 and 150 show a reason from after_sale instead of fixed text. If
                // after_sale or that field is null, the text becomes null.
                detail?.after_sale?.close_reason
            }
            -10 -> {
                "看看其他航线吧~期待与您再次相遇"
            }
            -15 -> {
                // Only type "2" orders show the after-sale cancel reason. Every other type gets
                // the fixed cancellation message.
                if (detail?.type == "2") detail?.after_sale?.cancel_reason
                else "已取消此订单，再看看航线吧~ 期待与您再次相遇"
            }
            10 -> {
                "请您稍作等待，我们将尽快为您提供出行方案"
            }
            20 -> {
                "请您查看合同内容，我们将有专人指导您进行线下签约和款项支付"
            }
            30 -> {
                "合同已签署，请您尽快完成款项支付"
            }
            40 -> {
                "订单支付完成，我们将尽快进行航线申请，请您关注行程动态，祝您旅行愉快"
            }
            60 -> {
                "预约成功，请您查看行程，准备出行"
            }
            70 -> {
                "恭喜您的订单交易完成"
            }
            -5 -> {
                "退款已处理完成，到账时间以银行实际到账时间为准"
            }
            150 -> {
                detail?.after_sale?.refund_refuse_reason
            }
            else -> ""
        }

        //reserve_person
        reserve_person.text = mOrderInfo?.flightData?.contact_name

        //phone
        phone.text = mOrderInfo?.flightData?.contact

        //require
        require.text = mOrderInfo?.flightData?.extra_info

        //order_time
        if (mOrderInfo?.create_time?.length ?: 0 > 3) {
            // Drops the last three characters of create_time, so a 19-character value keeps its
            // first 16. A value of three characters or fewer is skipped, and the field keeps its
            // earlier text.
            order_time.text = mOrderInfo?.create_time?.substring(0, (mOrderInfo?.create_time?.length ?: 0) - 3)
        }
        //order_no
        order_no.text = mOrderInfo?.order_id

        // detail is known to be non-null inside this block, so the checks below use detail.status
        // without "?.".
        if (detail?.type == "2") {
            //shared_process_layout
            shared_process_layout.visibility = View.VISIBLE
            // Three-step bar for type "2". Status 30 lands in 10..59, which lights step 2 and its
            // line but leaves step 3 grey. Negative statuses and those above 70 hide the bar.
            when (detail.status ?: 0) {
                in 0..9 -> {
                    shared2.setBackgroundResource(R.drawable.bg_bbbbc8_e3e3ed_0)
                    shared_line2.setBackgroundResource(R.drawable.bg_bbbbc8_e3e3ed_0)
                    shared3.setBackgroundResource(R.drawable.bg_bbbbc8_e3e3ed_0)
                }
                in 10..59 -> {
                    shared2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    shared_line2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    shared3.setBackgroundResource(R.drawable.bg_bbbbc8_e3e3ed_0)
                }
                in 60..70 -> {
                    shared2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    shared_line2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    shared3.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                }
                else -> {
                    shared_process_layout.visibility = View.GONE
                }
            }


            //check_in_person
            passenger_group.visibility = View.VISIBLE
            mOrderInfo?.flightData?.passenger?.forEach {
                // Each passenger's data field is AES-decrypted with the user token as key and the
                // entry's own iv. The result is parsed as PassengerInfo and stored on the same
                // object, so the adapter below reads the decoded data.
                it.passengerInfo = Gson().fromJson(AESCipher.aesDecryptString(it.data, UserManager.getUserToken(), it.iv), object : TypeToken<PassengerInfo>() {}.type)
            }

            val passengerAdapter = OrderDetailPassengerAdapter(mOrderInfo?.flightData?.passenger)
            passenger_rv.layoutManager = LinearLayoutManager(mContext)
            passenger_rv.adapter = passengerAdapter

            //btn1
            if (detail.status != 60) {
                // The label is cleared as well as hidden, so the label-based click handler has
                // nothing to match.
                btn1.visibility = View.GONE
                btn1.text = ""
            } else {
                btn1.visibility = View.VISIBLE
                // The label depends on whether a departure plate is already stored. Either label
                // opens CarNumActivity.
                btn1.text = if (mOrderInfo?.flightData?.departure_car_license.isNullOrEmpty()) "提交入场车牌号" else "查看入场车牌号"
            }
            //btn2
            if (detail.status == 10 || detail.status == 60) {
                // Cancelling is offered at status 10 and at status 60 only.
                btn2.visibility = View.VISIBLE
                btn2.text = "取消订单"
            } else {
                btn2.visibility = View.GONE
                btn2.text = ""
            }
        }

        /**
         * 4
         **/
        if (detail?.type == "4") {
            //price_layout
            price_layout.visibility = if (detail.status ?: 0 > 0) View.VISIBLE else View.GONE
            // Positive statuses up to 20 show the estimate label. Anything above 20 or at most 0
            // shows the contract label, so status 20 shows the estimate and status 30 shows the
            // contract label.
            price_text.text = if (detail.status ?: 0 > 0) {
                if (detail.status ?: 0 <= 20) {
                    "预估金额："
                } else {
                    "合同金额："
                }
            } else {
                "合同金额："
            }

            // A missing price is formatted as 0.0.
            price.text = StringUtils.formatPrice(mOrderInfo?.price ?: 0.0)

            //charter_process_layout
            charter_process_layout.visibility = View.VISIBLE
            // Progress steps for type "4". Negatives and other unlisted values hide the bar. The
            // statuses 150 and -5 show every step as reached.
            when (detail.status ?: 0) {
                in 0..10 -> {
                    charter2.setBackgroundResource(R.drawable.bg_bbbbc8_e3e3ed_0)
                    charter_line2.setBackgroundResource(R.drawable.bg_bbbbc8_e3e3ed_0)
                    charter3.setBackgroundResource(R.drawable.bg_bbbbc8_e3e3ed_0)
                    charter_line3.setBackgroundResource(R.drawable.bg_bbbbc8_e3e3ed_0)
                    charter4.setBackgroundResource(R.drawable.bg_bbbbc8_e3e3ed_0)
                }
                in 11..20 -> {
                    // For example, status 15 lights step 2 and its line, while steps 3 and 4 stay
                    // grey.
                    charter2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    charter_line2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    charter3.setBackgroundResource(R.drawable.bg_bbbbc8_e3e3ed_0)
                    charter_line3.setBackgroundResource(R.drawable.bg_bbbbc8_e3e3ed_0)
                    charter4.setBackgroundResource(R.drawable.bg_bbbbc8_e3e3ed_0)
                }
                in 21..59 -> {
                    charter2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    charter_line2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    charter3.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    charter_line3.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    charter4.setBackgroundResource(R.drawable.bg_bbbbc8_e3e3ed_0)
                }
                in 60..70, 150, -5 -> {
                    charter2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    charter_line2.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    charter3.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    charter_line3.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                    charter4.setBackgroundResource(R.drawable.bg_ffbd5b_ff882e_0)
                }
                else -> {
                    charter_process_layout.visibility = View.GONE
                }
            }

            //btn1
            if (detail.status != 70) {
                // For type "4", only status 70 shows btn1.
                btn1.visibility = View.GONE
                btn1.text = ""
            } else {
                btn1.visibility = View.VISIBLE
                // An evaluated value of "1" gives the label that opens the saved comment. Any
                // other value offers to write one.
                btn1.text = if (mOrderInfo?.evaluated == "1") "查看评价" else "发表评价"
            }

            //btn2
            if (detail.status != 20) {
                // For type "4", the contract template button appears only at status 20.
                btn2.visibility = View.GONE
                btn2.text = ""
            } else {
                btn2.visibility = View.VISIBLE
                btn2.text = "查看合同范本"
            }

            if (detail.status == 70) {
                // Fills mCommentInfo through commentSuccess, which the label for viewing a saved
                // comment relies on.
                mPresenter?.getComment(mOrderInfo?.order_id ?: "")
            }
        }

        // Shown for every order type at statuses 60 and 70. It opens TripDetailActivity for the
        // whole order.
        btn3.visibility = if (detail?.status == 60 || detail?.status == 70) View.VISIBLE else View.GONE


    }

    override fun commentSuccess(comment: CommentInfo?) {
        // A null reply leaves the earlier comment in place.
        comment?.let {
            mCommentInfo = it
        }
    }

    private fun showReasonDialog() {
        val list = arrayListOf("航线/时间/乘机人选错", "机型不是我想要的", "计划有变", "暂时不需要了", "重复下单了", "其他")
        // The callback receives the chosen reason text and sends the first cancel request without
        // a confirmation flag.
        SelectReasonDialogFragment.newInstance(list, {
            // kept so a confirmed re-submit sends the same reason
            mReason = it
            mPresenter?.cancelOrder(mOrderId, it)
        }, "临近起飞72小时内，取消后无法恢复且不能返回飞行次数").show(supportFragmentManager, "reasonDialog")
    }

    override fun cancelSuccess(cancel: CancelOrderResponse?) {
        // When the server replies with need_confirm, its info text is shown. Confirming sends the
        // request again with the stored reason and the extra "1" argument.
        if (cancel != null && cancel.need_confirm == true) {
            val builder = AlertDialog.Builder(mContext)
            builder.setMessage(cancel.info)
            builder.setPositiveButton(getString(R.string.confirm)) { _, _ ->
                mPresenter?.cancelOrder(mOrderId, mReason, "1")
            }
            // Choosing cancel only closes the dialog, and the order stays as it was.
            builder.setNegativeButton(getString(R.string.cancel), null)
            builder.show()
        } else {
            // With no confirmation needed, other screens are told to refresh and this one reloads
            // the order to show its new status.
            EventBus.getDefault().post("refresh_order")
            ToastUtil.showShort("取消成功")
            mPresenter?.getOrderDetail(mOrderId)
        }
    }

    override fun carNumSuccess() {
        // Only the label changes here. onActivityResult already wrote the plate numbers into
        // mOrderInfo.
        btn1.text = "查看入场车牌号"
    }

    /**
     * Turns a trip reply into one TripInfo per segment, each holding a one-element segment list.
     * Order-level fields come from the trip, and departure times, destination city, places and
     * aircraft come from the segment. If the trip or its segments are null, the fragment is still
     * shown, with an empty list.
     */
    override fun detailSuccess(trip: TripInfo?) {
        val tripList = ArrayList<TripInfo>()
        trip?.segment_list?.forEach {
            val orderSegmentInfo = ArrayList<OrderSegmentInfo>()
            orderSegmentInfo.add(it)
            // The constructor is positional, so the nulls fill the TripInfo fields this sheet
            // leaves unset, and their order must follow TripInfo's parameter list.
            val tripInfo = TripInfo(trip.order_id, null, trip.type, null, null, trip.airline, null, null, orderSegmentInfo, it.time_to_departure, it.plan_start_time, null, null, null, null, null, it.destination_airport?.city, it.place_departure, it.place_destination, null, null, null, null, null, it.aircraftData)
            tripList.add(tripInfo)
        }
        FlightOrderTripFragment.newInstance(tripList).show(supportFragmentManager, "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code, or without RESULT_OK, change nothing here.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == RESULT_OK) {
            //刷新
            mPresenter?.getOrderDetail(mOrderId)
            EventBus.getDefault().post("refresh_order")
        }
        if (requestCode == 101 && resultCode == RESULT_OK) {
            /**
             * 设置车牌号
             */
            mPresenter?.setCarNum(mOrderInfo?.order_id ?: "", data?.getStringExtra("data1")
                    ?: "", data?.getStringExtra("data2") ?: "")
            // The local order is updated at once, without waiting for carNumSuccess, so the next
            // btn1 tap passes the new plates to CarNumActivity.
            mOrderInfo?.flightData?.departure_car_license = data?.getStringExtra("data1")
            mOrderInfo?.flightData?.destination_car_license = data?.getStringExtra("data2")
        }
    }

    /**
     * Receives every String posted on the EventBus, on the main thread, including this screen's
     * own "refresh_order" posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(event: String) {
        // "refresh_order" has to stay a no-op. The else branch and cancelSuccess both post it, so
        // reloading on it here would reload and post again without end.
        when (event) {
            "to_order_detail" -> finish()
            "refresh_order" -> {

            }
            else -> {
                // Any other string reloads the order and tells other screens to refresh too.
                mPresenter?.getOrderDetail(mOrderId)
                EventBus.getDefault().post("refresh_order")
            }
        }
    }
}
