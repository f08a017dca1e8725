/*
 * Robolectric tests for the order screens: the filtered order list, the card, shop and flight
 * order details, their refund and return flows, reviews and the trip pages. Each test logs in a
 * seeded user, opens a screen, and drives it with clicks and taps. It then checks the screen
 * against backend queries made with the same token, so the UI and the server must agree. Most
 * steps that depend on network replies are followed by settleUntil, which waits until a condition
 * holds. The private helpers cover steps that several tests share: confirming the latest dialog,
 * listing order ids by type and status, and paying through the pay-channel sheet. WeChat payments
 * are completed by confirming the order on the backend and then feeding WeChat's answer into the
 * app.
 */
package com.telrorex.hhcx

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.telrorex.hhcx.activity.card.CardOrderDetailActivity
import com.telrorex.hhcx.activity.card.CardRefundActivity
import com.telrorex.hhcx.activity.card.CardRefundDetailActivity
import com.telrorex.hhcx.activity.common.CommonWebViewActivity
import com.telrorex.hhcx.activity.flight.CarNumActivity
import com.telrorex.hhcx.activity.flight.FlightOrderDetailActivity
import com.telrorex.hhcx.activity.good.ExpInfoActivity
import com.telrorex.hhcx.activity.good.GoodOrderDetailActivity
import com.telrorex.hhcx.activity.good.GoodRefundDetailActivity
import com.telrorex.hhcx.activity.good.SelectExpCompanyActivity
import com.telrorex.hhcx.activity.good.SubmitExpInfoActivity
import com.telrorex.hhcx.activity.passenger.AddPassengerActivity
import com.telrorex.hhcx.activity.passenger.HistoryPassengerActivity
import com.telrorex.hhcx.activity.trip.MyTripActivity
import com.telrorex.hhcx.activity.trip.TripDetailActivity
import com.telrorex.hhcx.activity.trip.TripPassengerActivity
import com.telrorex.hhcx.activity.user.OrderListActivity
import com.telrorex.hhcx.activity.user.ReleaseCommentActivity
import com.telrorex.hhcx.adapter.trip.MyTripAdapter
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.fragment.flight.FlightOrderTripFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The order list, the three order details with their after-sale flows, reviews and my trips, as user 10001 drives them. */
@RunWith(RobolectricTestRunner::class)
class OrdersJobTest : AppHarness() {




    /**
     * Waits until an AlertDialog is actually showing before it clicks, because the dialog may open
     * only after a network reply. Clicking at once could hit an older dialog or none at all.
     */
    private fun confirmDialog() {
        settleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * Returns the ids of the backend's first page of up to 20 orders of one type, in the backend's
     * order. An empty status lists every status. The tests compare adapter data to this list, so
     * both the contents and the order of the rows must match.
     */
    private fun searchIds(token: String, type: String, status: String) =
        backendResult("/api/order/search", """{"type":"$type","status":"$status","page":1,"size":20}""", token)
            .asJsonObject["data"].asJsonArray.map { it.asJsonObject["order_id"].asString }

    /** The pay-channel sheet that [screen] opened: Alipay picked when [alipay] (else WeChat, its default), then "pay". */
    private fun pay(screen: androidx.fragment.app.FragmentActivity, alipay: Boolean) {
        // The sheet is a fragment found by its tag, and its view exists only after a later frame,
        // so the test waits for it.
        settleUntil { screen.supportFragmentManager.findFragmentByTag("payChannelDialog")?.view != null }
        val sheet = screen.supportFragmentManager.findFragmentByTag("payChannelDialog")!!.requireView()
        // WeChat is selected by default, so only Alipay needs a click before "pay".
        if (alipay) sheet.findViewById<View>(R.id.ali_pay).performClick()
        tap(sheet.findViewById(R.id.pay))
    }

    @Test
    fun orderListShowsEachTypeAndStatus_rowsActAndTheListReloadsOnOrderEvents() {
        val token = logIn("10001")
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.recycle_view)
        // !! fails the test if the card adapter was not created during setup().
        val cards = list.mAdapter1!!
        settleUntil { cards.data.isNotEmpty() }
        // With no filters, the list must show the type "1" orders exactly as the backend lists
        // them.
        assertEquals(searchIds(token, "1", ""), cards.data.map { it.order_id })
        assertEquals("立即支付", text(row(rv, 0), R.id.btn))

        // another screen cancels an order: "refresh_order" reloads the list
        backendResult("/api/order/cancel", """{"order_id":"1001","reason":"太贵了","confirm":"1"}""", token)
        // The cancel was made on the backend, not in this screen, so only the posted event can
        // make the list reload.
        EventBus.getDefault().post("refresh_order")
        // The row shows the new status only after the reload, so the test waits for order 1001 to
        // carry -15.
        settleUntil { cards.data.firstOrNull { it.order_id == "1001" }?.status == -15 }

        // charters: the contract page, the review, a row opens its detail
        list.findViewById<View>(R.id.type_layout).performClick()
        // Item 2 of the type dialog switches the list to charters, which the title check confirms.
        // Their rows then come from mAdapter2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("定制包机订单", text(list, R.id.order_type))
        val flights = list.mAdapter2!!
        settleUntil { flights.data.map { it.order_id } == searchIds(token, "4", "") }
        // Rows follow the backend's order, so the row position is found from the order id in the
        // adapter data.
        val contract = row(rv, flights.data.indexOfFirst { it.order_id == "4002" })
        assertEquals("查看合同范本", text(contract, R.id.btn))
        contract.findViewById<View>(R.id.btn).performClick()
        // nextStartedActivity takes the intent off the queue, so later peeks see only activities
        // started after this one.
        val page = shadowOf(list).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, page.component!!.className)
        assertEquals(AppConfig.BaseHostUrl + "/agreement.html", page.getStringExtra("url"))
        // The agreement URL is built from AppConfig.BaseHostUrl and must also answer with HTTP
        // 200.
        assertEquals(200, httpStatus(page.getStringExtra("url")!!))
        val reviewed = flights.data.indexOfFirst { it.order_id == "4004" }
        assertEquals("查看评价", text(row(rv, reviewed), R.id.btn))
        row(rv, reviewed).findViewById<View>(R.id.btn).performClick()
        // The review screen starts only after a network reply, so the test waits for the next
        // intent.
        settleUntil { shadowOf(list).peekNextStartedActivity() != null }
        val review = next<ReleaseCommentActivity>(list)
        assertEquals("查看评价", text(review, R.id.title_tv))
        // The review text shown must equal the content the backend holds for order 4004.
        assertEquals(backendResult("/api/evaluate/getByOrderAndUser", """{"order_id":"4004"}""", token).asJsonObject["content"].asString,
            text(review, R.id.comment_et))
        // Tapping the row itself, not its button, opens the flight detail with the order id in
        // "m_data".
        row(rv, reviewed).performClick()
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(FlightOrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("4004", detail.getStringExtra("m_data"))

        // shop orders waiting for receipt: confirm receipt, the parcel's logistics
        list.findViewById<View>(R.id.type_layout).performClick()
        // Item 3 of the type dialog selects shop orders (type "5"), which mAdapter4 holds.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        val goods = list.mAdapter4!!
        settleUntil { goods.data.map { it.order_id } == searchIds(token, "5", "") }
        list.findViewById<View>(R.id.status_layout).performClick()
        // Item 3 of the status dialog narrows the shop orders to the one waiting for receipt,
        // 2002.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        assertEquals("待收货", text(list, R.id.order_status))
        settleUntil { goods.data.map { it.order_id } == listOf("2002") }
        // The row view is kept and reused after ExpInfoActivity has opened, so it must still be
        // bound to order 2002.
        val shipped = row(rv, 0)
        shipped.findViewById<View>(R.id.btn1).performClick()
        settleUntil { shadowOf(list).peekNextStartedActivity() != null }
        val exp = next<ExpInfoActivity>(list)
        assertEquals("顺丰速运", text(exp, R.id.company))
        assertEquals("派送中", text(exp, R.id.status))
        val latest = exp.findViewById<RecyclerView>(R.id.recycle_view)
        assertTrue(text(row(latest, 0), R.id.title).contains("正在派送"))
        assertEquals("确认收货", text(shipped, R.id.btn))
        shipped.findViewById<View>(R.id.btn).performClick()
        confirmDialog()
        // The receipt is confirmed once in the row, and the backend must then report the same
        // status 70.
        settleUntil { goods.data[0].status == 70 }
        assertEquals(70, order("2002", token)["status"].asInt)
    }

    @Test
    fun orderListPaysACardOrderAgain_thenListsItToActivateAndActivatesItWithASavedPassenger() {
        val token = logIn("10002")
        // User 10002 places a fresh unpaid card order on the backend, so it is the newest order
        // and the first row.
        val placed = backendResult("/api/order/add", """{"type":"1","card_define_id":"2002","amount":"1","pay_type":"trade.precreate"}""", token)
            .asJsonObject["order_id"].asString
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.recycle_view)
        val cards = list.mAdapter1!!
        settleUntil { cards.data.firstOrNull()?.order_id == placed }
        row(rv, 0).findViewById<View>(R.id.btn).performClick()
        pay(list, alipay = false)
        // WeChat is not installed on the test host, so paying stops at this toast.
        settleUntil { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
        // where WeChat pays, the payment service confirms it and WeChat answers the app: the list reloads
        backend.confirmPayment(placed)
        // weChatPayAnswer returns the activity that received the answer, and that activity must
        // close itself.
        assertTrue(weChatPayAnswer(0).isFinishing)
        // The payment answer makes the list reload; the first row then carries status 60.
        settleUntil { cards.data.firstOrNull()?.status == 60 }

        // the filter "待激活" lists it; its button binds one of the user's passengers
        list.findViewById<View>(R.id.status_layout).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        // Only the newly paid order may remain under this filter.
        settleUntil { cards.data.map { it.order_id } == listOf(placed) }
        assertEquals("激活", text(row(rv, 0), R.id.btn))
        row(rv, 0).findViewById<View>(R.id.btn).performClick()
        settleUntil { shadowOf(list).peekNextStartedActivity() != null }
        val saved = next<HistoryPassengerActivity>(list)
        // Tapping the first saved passenger opens AddPassengerActivity already filled in with that
        // passenger.
        row(saved.findViewById(R.id.recycle_view), 0).performClick()
        val bind = next<AddPassengerActivity>(saved)
        assertEquals("周明远", bind.findViewById<EditText>(R.id.name).text.toString())
        tap(bind.findViewById(R.id.complete))
        settleUntil { bind.isFinishing }
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast())
        // Once activated, the order leaves the filtered list, and the backend reports status 70
        // for it.
        assertTrue(cards.data.isEmpty())
        assertEquals(70, order(placed, token)["status"].asInt)
    }

    @Test
    fun cardOrderIsCancelledInTwoSteps_andARefundIsWithdrawnThenAskedFor() {
        val token = logIn("10001")
        val unpaid = open(CardOrderDetailActivity::class.java, "1001")
        settleUntil { text(unpaid, R.id.status) == "待支付" }
        // The countdown group is shown only while the order waits for payment.
        assertEquals(View.VISIBLE, unpaid.findViewById<View>(R.id.timer_group).visibility)
        assertEquals("取消订单", text(unpaid, R.id.btn2))
        unpaid.findViewById<View>(R.id.btn2).performClick()
        // Cancelling takes two steps: first a reason from the list, then a confirmation dialog.
        pickReason(unpaid, 2)
        settleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // The dialog's message is checked before confirmDialog clicks it; confirmDialog waits
        // again but finds the same dialog already showing.
        assertEquals("订单取消后无法恢复，确定取消吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        confirmDialog()
        settleUntil { text(unpaid, R.id.status) == "已取消" }
        // Reason 2 in the list is stored on the backend as the cancel reason.
        assertEquals("暂时不需要了", order("1001", token)["after_sale"].asJsonObject["cancel_reason"].asString)

        // a refund under way: its detail withdraws it, then the order asks for it again
        val card = open(CardOrderDetailActivity::class.java, "1006")
        settleUntil { text(card, R.id.status) == "退款中" }
        assertTrue(text(card, R.id.sub_text).endsWith("自动确认退款"))
        // The "refunding" view opens the refund's own detail screen.
        card.findViewById<View>(R.id.refunding).performClick()
        val refund = next<CardRefundDetailActivity>(card)
        assertEquals("退款处理中", text(refund, R.id.status))
        assertEquals("商品性价比不高", text(refund, R.id.reason))
        assertEquals("取消退款", text(refund, R.id.cancel_refund))
        tap(refund.findViewById(R.id.cancel_refund))
        confirmDialog()
        settleUntil { refund.isFinishing }
        // Returning to the order detail makes it reload, which shows the withdrawn refund.
        back(refund, card)
        settleUntil { text(card, R.id.status) == "取消退款" }
        assertEquals("申请退款", text(card, R.id.btn2))
        card.findViewById<View>(R.id.btn2).performClick()
        val apply = next<CardRefundActivity>(card)
        apply.findViewById<View>(R.id.reason).performClick()
        // Reason 1 is picked here, and its text must appear in the reason field.
        pickReason(apply, 1)
        assertEquals("支付限额", text(apply, R.id.reason))
        apply.findViewById<EditText>(R.id.message_et).setText("换个方式再买")
        tap(apply.findViewById(R.id.submit))
        settleUntil { apply.isFinishing }
        back(apply, card)
        settleUntil { text(card, R.id.status) == "退款中" }
        // The reason and message typed in the form must reach the order's after_sale record.
        val afterSale = order("1006", token)["after_sale"].asJsonObject
        assertEquals("支付限额", afterSale["apply_refund_reason"].asString)
        assertEquals("换个方式再买", afterSale["apply_refund_extra_info"].asString)
    }

    @Test
    fun cardOrderIsPaidAgainUnpaidByAlipay_andAPaidCardIsActivatedFromItsOrder() {
        val token = logIn("10001")
        val unpaid = open(CardOrderDetailActivity::class.java, "1001")
        settleUntil { text(unpaid, R.id.btn1) == "付款" }
        tap(unpaid.findViewById(R.id.btn1))
        pay(unpaid, alipay = true)
        // Alipay answers unpaid here: its message, no success screen, the order still to pay
        settleUntil { ShadowToast.shownToastCount() > 0 }
        assertFalse(ShadowToast.showedToast("支付完成"))
        assertEquals(null, shadowOf(unpaid).peekNextStartedActivity())
        assertEquals("待支付", text(unpaid, R.id.status))
        assertEquals("付款", text(unpaid, R.id.btn1))

        // paidCard gives a card order that is paid but not activated, so its detail offers "激活".
        val paid = open(CardOrderDetailActivity::class.java, paidCard(token, activate = false)["order_id"].asString)
        settleUntil { text(paid, R.id.btn1) == "激活" }
        assertEquals("您已完成付款，请实名认证以激活卡片", text(paid, R.id.sub_text))
        tap(paid.findViewById(R.id.btn1))
        settleUntil { shadowOf(paid).peekNextStartedActivity() != null }
        // no passenger yet: a new one is bound
        val bind = next<AddPassengerActivity>(paid)
        assertEquals("绑定乘机人", text(bind, R.id.title_tv))
        bind.findViewById<EditText>(R.id.name).setText("林云")
        bind.findViewById<EditText>(R.id.type0_2).setText("11010519491231002X")
        // The date is written directly into the TextView.
        bind.findViewById<TextView>(R.id.type0_3).text = "2035-01-01"
        bind.findViewById<EditText>(R.id.phone_et).setText("13800138000")
        tap(bind.findViewById(R.id.complete))
        // Completing the bind activates the card, and the detail shows the finished deal.
        settleUntil { text(paid, R.id.status) == "交易成功" }
        assertEquals("卡已激活，交易完成", text(paid, R.id.sub_text))
        assertEquals(View.VISIBLE, paid.findViewById<View>(R.id.active_group).visibility)
    }

    @Test
    fun goodsOrderIsPaidAgain_weChatIsMissingUntilItPaysAndTheOrderWaitsForShipping() {
        logIn("10001")
        val goods = open(GoodOrderDetailActivity::class.java, "2001")
        settleUntil { text(goods, R.id.btn1) == "付款" }
        tap(goods.findViewById(R.id.btn1))
        pay(goods, alipay = false)
        settleUntil { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
        // The order stays unpaid until the backend confirms the payment.
        assertEquals("待支付", text(goods, R.id.status))
        backend.confirmPayment("2001")
        assertTrue(weChatPayAnswer(0).isFinishing)
        // After WeChat's answer the detail reloads and the order waits for the merchant to ship
        // it.
        settleUntil { text(goods, R.id.status) == "待发货" }
        assertEquals("等待商家发货", text(goods, R.id.sub_text))
        assertEquals(View.VISIBLE, goods.findViewById<View>(R.id.pay_group).visibility)
    }

    /** A rotation closes the pay sheet (its callback is gone); "付款" opens one that pays. */
    @Test
    fun goodsOrderPaySheetClosesOnARotation_andPayOpensAWorkingOne() {
        logIn("10001")
        // The controller is kept so that the same screen can be recreated like a rotation.
        val screen = Robolectric.buildActivity(GoodOrderDetailActivity::class.java, Intent().putExtra("m_data", "2001")).setup()
        settleUntil { text(screen.get(), R.id.btn1) == "付款" }
        tap(screen.get().findViewById(R.id.btn1))
        settleUntil { screen.get().supportFragmentManager.findFragmentByTag("payChannelDialog")?.view != null }
        // recreate() returns a new activity instance; the old pay sheet must not come back with
        // it.
        val goods = screen.recreate().get()
        settleUntil { text(goods, R.id.btn1) == "付款" }
        assertNull(goods.supportFragmentManager.findFragmentByTag("payChannelDialog"))
        tap(goods.findViewById(R.id.btn1))
        // The new sheet must reach the payment step, which shows that its callback is live.
        pay(goods, alipay = false)
        settleUntil { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
    }

    @Test
    fun goodsOrderShowsItsParcelAndIsReceived_andAReturnIsSentBackWithItsLogistics() {
        val token = logIn("10001")
        val shipped = open(GoodOrderDetailActivity::class.java, "2002")
        settleUntil { text(shipped, R.id.exp_status) == "派送中" }
        assertEquals("已发货", text(shipped, R.id.status))
        // The sub-text must hold a day, hour and minute countdown to the automatic receipt
        // confirmation.
        assertTrue(text(shipped, R.id.sub_text).matches(Regex("还剩\\d+天\\d+时\\d+分自动确认收货")))
        // The address parts are joined with \r in a single TextView.
        assertEquals("北京市\r北京市\r朝阳区\r建国路88号SOHO现代城A座1201", text(shipped, R.id.address))
        assertTrue(text(shipped, R.id.exp_sub).contains("正在派送"))
        shipped.findViewById<View>(R.id.view_exp).performClick()
        assertEquals("SF1402938475612", text(next<ExpInfoActivity>(shipped), R.id.no))
        assertEquals("确认收货", text(shipped, R.id.btn2))
        shipped.findViewById<View>(R.id.btn2).performClick()
        confirmDialog()
        settleUntil { text(shipped, R.id.status) == "交易成功" }
        assertEquals(View.VISIBLE, shipped.findViewById<View>(R.id.deal_group).visibility)

        // an approved return: the return address, then the parcel sent back and its logistics
        val returning = open(GoodOrderDetailActivity::class.java, "2003")
        settleUntil { text(returning, R.id.status) == "待退货" }
        returning.findViewById<View>(R.id.refunding).performClick()
        val refund = next<GoodRefundDetailActivity>(returning)
        assertEquals("请退货并填写物流信息", text(refund, R.id.status))
        assertEquals("收件人：云翼甄选售后部", text(refund, R.id.person_name))
        assertEquals("广东省深圳市南山区科技园南区高新南七道18号3楼", text(refund, R.id.address))
        refund.findViewById<View>(R.id.send_no).performClick()
        val form = next<SubmitExpInfoActivity>(refund)
        form.findViewById<View>(R.id.company).performClick()
        val companies = next<SelectExpCompanyActivity>(form)
        val rows = companies.findViewById<RecyclerView>(R.id.recycle_view)
        // The test waits for at least two company rows because it picks row 1.
        settleUntil { (rows.adapter?.itemCount ?: 0) > 1 }
        assertEquals("中通快递", text(row(rows, 1), R.id.name))
        row(rows, 1).performClick()
        // Going back hands the chosen company to the form, which the next check confirms.
        back(companies, form)
        assertEquals("中通快递", text(form, R.id.company))
        form.findViewById<EditText>(R.id.no).setText("ZT75310099887")
        form.findViewById<EditText>(R.id.phone).setText("13800138000")
        tap(form.findViewById(R.id.submit))
        settleUntil { form.isFinishing }
        back(form, refund)
        // The refund screen wires view_exp only after it has reloaded with the submitted parcel,
        // so the test waits for a click listener.
        settleUntil { refund.findViewById<View>(R.id.view_exp).hasOnClickListeners() }
        assertEquals("请等待商家收货并退款", text(refund, R.id.status))
        // Once the parcel is sent, the refund can no longer be withdrawn.
        assertEquals(View.GONE, refund.findViewById<View>(R.id.cancel_refund).visibility)
        refund.findViewById<View>(R.id.view_exp).performClick()
        val parcel = next<ExpInfoActivity>(refund)
        assertEquals("中通快递", text(parcel, R.id.company))
        assertEquals("ZT75310099887", text(parcel, R.id.no))
        // After the return is submitted, the backend must report status 100.
        assertEquals(100, order("2003", token)["status"].asInt)
    }

    @Test
    fun sharedFlightOrderShowsItsPassengersAndTakesCarPlates_charterShowsItsContract() {
        val token = logIn("10001")
        val shared = open(FlightOrderDetailActivity::class.java, "3001")
        settleUntil { text(shared, R.id.status) == "预约成功" }
        val leg = row(shared.findViewById(R.id.flight_rv), 0)
        assertEquals("深圳", text(leg, R.id.dpt_city))
        // The flight text joins three fields with \r.
        assertEquals("豪客比奇\r2010\r豪客800XP", text(leg, R.id.flight))
        val passengers = shared.findViewById<RecyclerView>(R.id.passenger_rv)
        // The passengers must appear in this order, one per row.
        assertEquals(listOf("林云飞", "周小雨"), (0..1).map { text(row(passengers, it), R.id.name) })
        assertEquals("110105198805120019", text(row(passengers, 0), R.id.id_no))
        assertEquals("座位号：1C", text(row(passengers, 1), R.id.seat_no))

        // The button is kept so the test can watch its label change after the plates are saved.
        val plates = shared.findViewById<TextView>(R.id.btn1)
        assertEquals("提交入场车牌号", plates.text.toString())
        tap(plates)
        val car = next<CarNumActivity>(shared)
        car.findViewById<EditText>(R.id.send_et).setText("粤B12345")
        car.findViewById<EditText>(R.id.receive_et).setText("川A54321")
        tap(car.findViewById(R.id.car_number_confirm))
        back(car, shared)
        settleUntil { plates.text == "查看入场车牌号" }
        // Both plates must be stored on the order's flightData.
        val flight = order("3001", token)["flightData"].asJsonObject
        assertEquals("粤B12345", flight["departure_car_license"].asString)
        assertEquals("川A54321", flight["destination_car_license"].asString)

        // a leg opens its itinerary
        row(shared.findViewById(R.id.flight_rv), 0).performClick()
        // The itinerary fragment is attached asynchronously; its view must exist before rows are
        // read.
        settleUntil { shared.supportFragmentManager.fragments.any { it is FlightOrderTripFragment && it.view != null } }
        val trip = shared.supportFragmentManager.fragments.filterIsInstance<FlightOrderTripFragment>().single()
        val tripRow = row(trip.requireView().findViewById(R.id.recycle_view), 0)
        assertEquals("深圳宝安国际机场", text(tripRow, R.id.dpt_airport))
        assertTrue(text(tripRow, R.id.left_time).startsWith("剩余"))

        val charter = open(FlightOrderDetailActivity::class.java, "4002")
        settleUntil { text(charter, R.id.status) == "待签署合同" }
        assertEquals("预估金额：", text(charter, R.id.price_text))
        // The charter's estimated amount is shown with a thousands separator.
        assertEquals("120,000", text(charter, R.id.price))
        tap(charter.findViewById(R.id.btn2))
        // The contract button opens the same agreement page as the list's contract button.
        assertEquals(AppConfig.BaseHostUrl + "/agreement.html", shadowOf(charter).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun doneCharterIsReviewedWithStarsAndText_thenTheReviewIsShown() {
        val token = logIn("10001")
        val detail = open(FlightOrderDetailActivity::class.java, "4003")
        settleUntil { text(detail, R.id.btn1) == "发表评价" }
        assertEquals("合同金额：", text(detail, R.id.price_text))
        tap(detail.findViewById(R.id.btn1))
        val write = next<ReleaseCommentActivity>(detail)
        // The row at index 3 is the fourth star, which is read back as star 4 below.
        row(write.findViewById(R.id.score_rv), 3).performClick()
        write.findViewById<EditText>(R.id.comment_et).setText("机组专业，落地准时")
        tap(write.findViewById(R.id.submit))
        settleUntil { write.isFinishing }
        back(write, detail)
        // The test waits for the button label and for the loaded review, so the next tap opens it
        // in view mode.
        settleUntil { text(detail, R.id.btn1) == "查看评价" && detail.mCommentInfo != null }
        assertEquals("1", order("4003", token)["evaluated"].asString)
        tap(detail.findViewById(R.id.btn1))
        val view = next<ReleaseCommentActivity>(detail)
        assertEquals("查看评价", text(view, R.id.title_tv))
        assertEquals("机组专业，落地准时", text(view, R.id.comment_et))
        // In view mode the submit button is hidden.
        assertEquals(View.GONE, view.findViewById<View>(R.id.submit).visibility)
        assertEquals(4, backendResult("/api/evaluate/getByOrderAndUser", """{"order_id":"4003"}""", token).asJsonObject["star"].asInt)
    }

    @Test
    fun myTripsListTheUpcomingFlights_aTripShowsItsPassengersAndIsSavedAsAnImage() {
        val token = logIn("10001")
        val trips = Robolectric.buildActivity(MyTripActivity::class.java).setup().get()
        val rv = trips.findViewById<RecyclerView>(R.id.recycle_view)
        val adapter = rv.adapter as MyTripAdapter
        // An empty "expired" gives the upcoming itinerary list that the screen should mirror.
        val upcoming = backendResult("/api/order/getItineraryList", """{"expired":""}""", token).asJsonArray.map { it.asJsonObject }
        settleUntil { adapter.data.isNotEmpty() }
        // Each row is keyed by order id and flight id together, so the rows and their order must
        // both match.
        assertEquals(upcoming.map { it["order_id"].asString + "/" + it["flight_id"].asString }, adapter.data.map { it.order_id + "/" + it.flight_id })
        val first = row(rv, 0)
        assertEquals("订单号：3001", text(first, R.id.order_no))
        assertEquals("深圳宝安国际机场", text(first, R.id.dpt_airport))
        assertEquals("豪客800XP", text(first, R.id.model))

        first.findViewById<View>(R.id.view_passenger).performClick()
        val passengers = next<TripPassengerActivity>(trips)
        val list = passengers.findViewById<RecyclerView>(R.id.recycle_view)
        settleUntil { (list.adapter?.itemCount ?: 0) == 2 }
        assertEquals("周小雨", text(row(list, 1), R.id.name))

        first.findViewById<View>(R.id.view_trip).performClick()
        val detail = next<TripDetailActivity>(trips)
        val segments = detail.findViewById<RecyclerView>(R.id.seg_rv)
        settleUntil { (segments.adapter?.itemCount ?: 0) == 1 }
        val segment = row(segments, 0)
        assertEquals("SZX", text(segment, R.id.dpt_code))
        // Each passenger line uses four \r between name and seat, and lines are joined with \n.
        assertEquals("1.林云飞\r\r\r\r座位号：1A\n2.周小雨\r\r\r\r座位号：1C", text(segment, R.id.passenger))
        assertEquals("张海川", text(row(segment.findViewById(R.id.aircrew_rv), 0), R.id.name))

        // "保存" writes the page to the gallery as <order_id>.jpg once storage may be written
        shadowOf(detail.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the permission granted, one tap must write the image.
        tap(detail.findViewById(R.id.save))
        val gallery = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // The saved image is found by its display name, and its MIME type must be JPEG.
        val id = detail.contentResolver.query(gallery, arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE),
            MediaStore.Images.Media.DISPLAY_NAME + "=?", arrayOf("3001.jpg"), null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("image/jpeg", it.getString(1))
            it.getLong(0)
        }
        // The stored entry must have actual image bytes.
        val image = detail.contentResolver.openInputStream(ContentUris.withAppendedId(gallery, id))!!.use { it.readBytes() }
        assertTrue(image.isNotEmpty())
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowToast.showedToast("保存失败"))
        // a gallery that takes no new image: the save says it failed, and only that
        Robolectric.setupContentProvider(FullGallery::class.java, MediaStore.AUTHORITY)
        tap(detail.findViewById(R.id.save))
        // The failure toast must replace the success toast.
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
    }

    /** A media store whose insert answers null, as one that cannot store the image does. */
    class FullGallery : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * The save flow depends on insert; a null Uri is what makes the second save report
         * failure.
         */
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun query(uri: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): android.database.Cursor? = null
        override fun getType(uri: android.net.Uri): String? = null
        override fun delete(uri: android.net.Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
