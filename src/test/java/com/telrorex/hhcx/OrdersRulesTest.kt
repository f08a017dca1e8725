/*
 * Drives the order and trip screens end to end against the test backend. Each test logs in as user
 * 10001, opens an order by id, taps through the screens it starts and checks what they show. It
 * also checks the status the backend stores, read with the token logIn returns, so a step that
 * only changed the screen cannot pass. The helpers open, next and back move between screens.
 * settleUntil holds each step until its condition is true, because the screens fill from backend
 * answers after they are set up.
 */
package com.telrorex.hhcx

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.android.material.tabs.TabLayout
import com.telrorex.hhcx.activity.card.CardOrderDetailActivity
import com.telrorex.hhcx.activity.card.CardRefundActivity
import com.telrorex.hhcx.activity.card.CardRefundDetailActivity
import com.telrorex.hhcx.activity.flight.CarNumActivity
import com.telrorex.hhcx.activity.flight.FlightOrderDetailActivity
import com.telrorex.hhcx.activity.good.ExpInfoActivity
import com.telrorex.hhcx.activity.good.GoodOrderDetailActivity
import com.telrorex.hhcx.activity.good.GoodRefundDetailActivity
import com.telrorex.hhcx.activity.good.SubmitExpInfoActivity
import com.telrorex.hhcx.activity.trip.MyTripActivity
import com.telrorex.hhcx.activity.user.OrderListActivity
import com.telrorex.hhcx.activity.user.ReleaseCommentActivity
import com.telrorex.hhcx.adapter.trip.MyTripAdapter
import com.telrorex.hhcx.backend.Backend
import com.telrorex.hhcx.model.good.ExpResponse
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Branches of the order and trip jobs: the two-step cancel, asking again after a refusal, the trips' filter, the checks before sending. */
@RunWith(RobolectricTestRunner::class)
class OrdersRulesTest : AppHarness() {

    /**
     * Reads the order's stored status as an int through the logged-in token; comparing it with a
     * fixed value shows whether an action reached the server or was stopped before it.
     */
    private fun status(id: String, token: String) = order(id, token)["status"].asInt

    /**
     * Waits for a dialog that is on screen, not just the last one created. Once a button click has
     * dismissed a dialog, the next call blocks until a new one shows, so the two steps of a cancel
     * are never confused.
     */
    private fun latestDialog(): AlertDialog {
        settleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * Order 3001 is within 72 hours, so cancelling warns twice: once in the reason sheet's tip,
     * and once in a dialog after a reason is picked. Declining must leave status 60; confirming
     * with reason 3 must show the cancelled state, that reason and no cancel button.
     */
    @Test
    fun sharedFlightCancelWithin72HoursWarnsTwice_declinedItStays_confirmedItIsCancelledWithItsReason() {
        val token = logIn("10001")
        val detail = open(FlightOrderDetailActivity::class.java, "3001")
        settleUntil { text(detail, R.id.btn2) == "取消订单" }
        tap(detail.findViewById(R.id.btn2))
        // The reason sheet is a fragment tagged reasonDialog, and its view exists only after the
        // fragment transaction has run, so the tip is read only once that view is there.
        settleUntil { detail.supportFragmentManager.findFragmentByTag("reasonDialog")?.view != null }
        val tip = detail.supportFragmentManager.findFragmentByTag("reasonDialog")!!.requireView().findViewById<TextView>(R.id.tip_text)
        assertEquals(View.VISIBLE, tip.visibility)
        assertTrue(tip.text.contains("72小时"))
        pickReason(detail, 2)
        val ask = latestDialog()
        assertTrue(shadowOf(ask).message.contains("不足72小时"))
        // The negative button only dismisses the warning; the status check right after shows no
        // cancel request was stored.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(60, status("3001", token))

        // A second attempt runs the whole flow again: the sheet, then a new warning, which
        // latestDialog waits for because the first dialog is no longer showing.
        tap(detail.findViewById(R.id.btn2))
        pickReason(detail, 3)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settleUntil { text(detail, R.id.status) == "已取消" }
        // The sub text is the label of the reason picked at index 3, which shows the chosen reason
        // went with the cancel.
        assertEquals("暂时不需要了", text(detail, R.id.sub_text))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btn2).visibility)
    }

    /**
     * Covers three cases: a refused card refund and a refused goods return applied for again from
     * their detail screens, the server turning down a second refund while one is in progress, and
     * a return request withdrawn after a confirmation dialog.
     */
    @Test
    fun refusedRefundAndRefusedReturnAreAskedAgain_aRefundUnderWayIsNotAskedTwice() {
        val token = logIn("10001")
        val card = open(CardOrderDetailActivity::class.java, "1003")
        // Order 1003's refund was refused. Its refunding entry shows the refused label and opens a
        // detail with the rejection reason and a button to apply again.
        settleUntil { text(card, R.id.refunding) == "退款拒绝" }
        card.findViewById<View>(R.id.refunding).performClick()
        val refused = next<CardRefundDetailActivity>(card)
        assertEquals("退款被拒绝", text(refused, R.id.status))
        assertEquals("该卡已预约权益，暂不支持退款，如有疑问请联系客服", text(refused, R.id.reject))
        assertEquals("重新申请退款", text(refused, R.id.cancel_refund))
        tap(refused.findViewById(R.id.cancel_refund))
        val again = next<CardRefundActivity>(refused)
        // A submit with no reason is stopped on the form itself; the toast is checked straight
        // after the tap, with no wait for a request.
        tap(again.findViewById(R.id.submit))
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast())
        again.findViewById<View>(R.id.reason).performClick()
        pickReason(again, 0)
        tap(again.findViewById(R.id.submit))
        // The form closes only after a successful submit; the test waits for that before going
        // back.
        settleUntil { again.isFinishing }
        back(again, refused)
        // The refused detail has finished as well, so going back lands on the order, which must
        // then read as refunding.
        assertTrue(refused.isFinishing)
        back(refused, card)
        settleUntil { text(card, R.id.status) == "退款中" }

        // the order still offers a refund while one is under way: the server refuses it, the screen stays
        card.findViewById<View>(R.id.btn2).performClick()
        val twice = next<CardRefundActivity>(card)
        twice.findViewById<View>(R.id.reason).performClick()
        pickReason(twice, 0)
        tap(twice.findViewById(R.id.submit))
        // The refusal arrives with the response, hence the wait. The form staying open shows that
        // an error answer leaves it ready for another try.
        settleUntil { ShadowToast.getTextOfLatestToast() == "退款申请处理中，请勿重复提交" }
        assertFalse(twice.isFinishing)

        // a refused return goes back to the return flow (applyReturn), not to a refund
        val goods = open(GoodOrderDetailActivity::class.java, "2006")
        settleUntil { text(goods, R.id.refunding) == "退款拒绝" }
        goods.findViewById<View>(R.id.refunding).performClick()
        val returned = next<GoodRefundDetailActivity>(goods)
        assertEquals("商品已使用，影响二次销售", text(returned, R.id.result_content))
        tap(returned.findViewById(R.id.cancel_refund))
        // The same refund form class serves the goods return, opened here from the return detail.
        val ask = next<CardRefundActivity>(returned)
        ask.findViewById<View>(R.id.reason).performClick()
        pickReason(ask, 2)
        tap(ask.findViewById(R.id.submit))
        settleUntil { ask.isFinishing }
        back(ask, returned)
        back(returned, goods)
        // Back on the goods order, the status reads as a new return request, replacing the refused
        // state.
        settleUntil { text(goods, R.id.status) == "申请退货" }

        // and the new return request is withdrawn from its detail: the trade goes on
        goods.findViewById<View>(R.id.refunding).performClick()
        val asked = next<GoodRefundDetailActivity>(goods)
        assertEquals("申请退货", text(asked, R.id.status))
        tap(asked.findViewById(R.id.cancel_refund))
        // Withdrawing asks for confirmation first; only the positive button sends it, after which
        // the detail screen closes.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settleUntil { asked.isFinishing }
        back(asked, goods)
        settleUntil { text(goods, R.id.sub_text) == "因您取消了退款申请，退款关闭，交易正常进行。" }
        // Status 140 is read from the backend, so the withdrawal is checked where it is stored and
        // not only on the screen.
        assertEquals(140, status("2006", token))
    }

    /**
     * Compares the trips screen with the backend's own itinerary lists. For each tab the adapter
     * must hold the same order/flight pairs in the same order. Cancelled and pending rows must
     * show their details.
     */
    @Test
    fun myTripsSplitUpcomingAndPast_cancelledAndPendingTripsShowTheirState() {
        val token = logIn("10001")
        val trips = Robolectric.buildActivity(MyTripActivity::class.java).setup().get()
        val rv = trips.findViewById<RecyclerView>(R.id.recycle_view)
        val adapter = rv.adapter as MyTripAdapter
        // Builds the expected rows from the itinerary endpoint: expired empty gives the upcoming
        // trips and 1 gives the past ones. Each row becomes an order_id/flight_id key, so two
        // flights of one order count as two rows.
        fun ids(expired: String) = backendResult("/api/order/getItineraryList", """{"expired":"$expired"}""", token)
            .asJsonArray.map { it.asJsonObject["order_id"].asString + "/" + it.asJsonObject["flight_id"].asString }
        val upcoming = ids("")
        // Comparing whole lists checks both the rows and their order; the wait covers the list
        // arriving after setup.
        settleUntil { adapter.data.map { it.order_id + "/" + it.flight_id } == upcoming }
        // Finds the first row of an order id; if an order has several flights, only that first row
        // is checked.
        fun rowOf(orderId: String) = row(rv, adapter.data.indexOfFirst { it.order_id == orderId })
        // Row 3005 carries the label and reason of a flight cancelled for the user; row 3006
        // carries the label of one the user cancelled.
        assertEquals("被取消的航班", rowOf("3005").findViewById<TextView>(R.id.cancel_text).text.toString())
        assertEquals("航班座位已满，预约失败", rowOf("3005").findViewById<TextView>(R.id.cancel_reason).text.toString())
        assertEquals("您取消的航班", rowOf("3006").findViewById<TextView>(R.id.cancel_text).text.toString())
        // Order 4001 is pending, so its row shows a sub list, here with two entries.
        val pending = rowOf("4001")
        assertEquals(View.VISIBLE, pending.findViewById<View>(R.id.sub_layout).visibility)
        assertEquals(2, pending.findViewById<RecyclerView>(R.id.sub_rv).adapter!!.itemCount)

        val tabs = trips.findViewById<TabLayout>(R.id.tab_layout)
        // Selecting the second tab loads the past list into the same adapter; its keys share none
        // with the upcoming ones, so the filter splits the trips and does not overlap them.
        tabs.getTabAt(1)!!.select()
        val past = ids("1")
        settleUntil { adapter.data.map { it.order_id + "/" + it.flight_id } == past }
        assertTrue(past.none { it in upcoming })
        // Past rows show the arrival place label in the gate field.
        assertEquals("抵达地点", row(rv, 0).findViewById<TextView>(R.id.gate_text).text.toString())
        // Returning to the first tab must bring back the upcoming list, in the same order.
        tabs.getTabAt(0)!!.select()
        settleUntil { adapter.data.map { it.order_id + "/" + it.flight_id } == upcoming }
    }

    /**
     * Each form is submitted empty and must be stopped on the client with a toast, keeping its
     * screen open. For the return logistics form, order 2003's stored status must also stay at 90.
     */
    @Test
    fun reviewCarPlatesAndReturnLogisticsAreCheckedBeforeTheyAreSent() {
        val token = logIn("10001")
        val charter = open(FlightOrderDetailActivity::class.java, "4003")
        settleUntil { text(charter, R.id.btn1) == "发表评价" }
        tap(charter.findViewById(R.id.btn1))
        val review = next<ReleaseCommentActivity>(charter)
        tap(review.findViewById(R.id.submit))
        assertEquals("请打分", ShadowToast.getTextOfLatestToast())
        // Clicking the fifth score row (index 4) sets a score, so the next submit passes the score
        // check and stops at the missing text; the score is checked first.
        row(review.findViewById(R.id.score_rv), 4).performClick()
        tap(review.findViewById(R.id.submit))
        assertEquals("请输入评价", ShadowToast.getTextOfLatestToast())
        assertFalse(review.isFinishing)

        val shared = open(FlightOrderDetailActivity::class.java, "3001")
        // Order 3001 offers plate entry on its first button; confirming with no plate keeps the
        // plate screen open.
        settleUntil { text(shared, R.id.btn1) == "提交入场车牌号" }
        tap(shared.findViewById(R.id.btn1))
        val car = next<CarNumActivity>(shared)
        tap(car.findViewById(R.id.car_number_confirm))
        assertEquals("请输入您的送机车牌号", ShadowToast.getTextOfLatestToast())
        assertFalse(car.isFinishing)

        val goods = open(GoodOrderDetailActivity::class.java, "2003")
        // Order 2003 waits for the goods to be sent back; the send entry on its return detail
        // opens the logistics form.
        settleUntil { text(goods, R.id.status) == "待退货" }
        goods.findViewById<View>(R.id.refunding).performClick()
        val refund = next<GoodRefundDetailActivity>(goods)
        refund.findViewById<View>(R.id.send_no).performClick()
        val form = next<SubmitExpInfoActivity>(refund)
        tap(form.findViewById(R.id.submit))
        assertEquals("请选择物流公司", ShadowToast.getTextOfLatestToast())
        // The unchanged stored status shows nothing was sent.
        assertEquals(90, status("2003", token))
    }

    /** The backend's own order [id] loses the pictures of its card or goods ([data]: "cardData" or "goodsData"). */
    @Suppress("UNCHECKED_CAST")
    private fun noPictures(id: String, data: String) {
        // Reaches the backend's private store field and its private table method by reflection.
        // The result of table("orders") is cast to a list of JsonObject, hence the unchecked-cast
        // suppression.
        val store = Backend::class.java.getDeclaredField("store").apply { isAccessible = true }.get(backend)
        val orders = store.javaClass.getDeclaredMethod("table", String::class.java).apply { isAccessible = true }.invoke(store, "orders") as List<JsonObject>
        // first throws if no order has the id. add replaces any pics array already in the card or
        // goods object with an empty one.
        orders.first { it["order_id"].asString == id }.getAsJsonObject(data).add("pics", JsonArray())
    }

    /**
     * Empties the pictures of orders 1003 and 2003, then opens every screen that shows them and
     * checks that each still opens and shows the order's name.
     */
    @Test
    fun ordersWhoseCardOrGoodsHaveNoPictureStillOpen() {
        logIn("10001")
        noPictures("1003", "cardData")
        noPictures("2003", "goodsData")
        // the card and goods rows; the card order: its detail, the refused refund and the refund form
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val cards = list.mAdapter1!!
        settleUntil { cards.data.isNotEmpty() }
        // The row is fetched and discarded; the point is that producing a row with no picture does
        // not throw.
        row(list.findViewById(R.id.recycle_view), cards.data.indexOfFirst { it.order_id == "1003" })
        list.findViewById<View>(R.id.type_layout).performClick()
        // The type selector is an AlertDialog list; item 3 switches the list to goods orders,
        // whose rows are in mAdapter4.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        val goodsRows = list.mAdapter4!!
        settleUntil { goodsRows.data.any { it.order_id == "2003" } }
        row(list.findViewById(R.id.recycle_view), goodsRows.data.indexOfFirst { it.order_id == "2003" })
        val card = open(CardOrderDetailActivity::class.java, "1003")
        settleUntil { text(card, R.id.refunding) == "退款拒绝" }
        card.findViewById<View>(R.id.refunding).performClick()
        val refused = next<CardRefundDetailActivity>(card)
        tap(refused.findViewById(R.id.cancel_refund))
        // The refund form shows the same name as the order detail it came from.
        assertEquals(card.mOrderInfo!!.name, text(next<CardRefundActivity>(refused), R.id.name))

        // the goods order: its detail, the return, the logistics form, the parcel and the refund form
        val goods = open(GoodOrderDetailActivity::class.java, "2003")
        settleUntil { text(goods, R.id.status) == "待退货" }
        goods.findViewById<View>(R.id.refunding).performClick()
        val refund = next<GoodRefundDetailActivity>(goods)
        refund.findViewById<View>(R.id.send_no).performClick()
        next<SubmitExpInfoActivity>(refund)
        // The order the return detail loaded is passed as the extra for the parcel and refund
        // screens, which are built directly rather than reached by taps.
        val order = refund.mOrderInfo!!
        // a parcel whose tracking has no entries
        val parcel = Robolectric.buildActivity(ExpInfoActivity::class.java, Intent().putExtra("m_data", order)
            .putExtra("m_date", ExpResponse(company = "中通快递", no = "ZT75310099887", list = null))).setup().get()
        assertEquals("ZT75310099887", text(parcel, R.id.no))
        // With m_from good, the refund form serves a goods order and takes its name from the order
        // passed in.
        val form = Robolectric.buildActivity(CardRefundActivity::class.java, Intent().putExtra("m_from", "good").putExtra("m_data", order)).setup().get()
        assertEquals(order.name, text(form, R.id.name))
    }
}
