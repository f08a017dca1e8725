/*
 * Drives the shop screens end to end under Robolectric against the test backend: buying member
 * cards through the style dialog and the pay screen, activating a paid card, ordering goods, and
 * keeping the address book. Each test logs a user in, builds the first activity and then follows
 * the app from screen to screen through the intent each screen started, so a step passes only if
 * the previous screen launched the expected activity. Network answers arrive asynchronously, so
 * assertions on loaded data wait behind settleUntil. Shown values are checked against fixed seed
 * data or against what backendResult reads back, so stored orders and the UI must agree.
 */
package com.telrorex.hhcx

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.activity.address.AddAddressActivity
import com.telrorex.hhcx.activity.address.MyAddressActivity
import com.telrorex.hhcx.activity.card.CardOrderDetailActivity
import com.telrorex.hhcx.activity.card.CardPayActivity
import com.telrorex.hhcx.activity.card.MyCardActivity
import com.telrorex.hhcx.activity.flight.OrderSuccessActivity
import com.telrorex.hhcx.activity.good.GoodDetailActivity
import com.telrorex.hhcx.activity.good.GoodOrderDetailActivity
import com.telrorex.hhcx.activity.good.LiveActivity
import com.telrorex.hhcx.adapter.card.MyCardAdapter
import com.telrorex.hhcx.adapter.flight.FlightListAdapter
import com.telrorex.hhcx.adapter.good.AddressAdapter
import com.telrorex.hhcx.adapter.good.GoodListAdapter
import com.telrorex.hhcx.utils.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * RobolectricTestRunner lets activities, dialogs and toasts run on shadowed Android classes inside
 * the JVM, so screens can be started, clicked and inspected without a device.
 */
@RunWith(RobolectricTestRunner::class)
class ShopJobTest : AppHarness() {


    /** The list dialog or the question AddAddressActivity shows. */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    /**
     * Buys two cards, one left unpaid and one whose payment the backend confirms, then checks that
     * My cards lists only the confirmed one.
     */
    @Test
    fun cardBoughtUnpaidShowsItsOrderToPay_andACardWhosePaymentIsConfirmedIsAmongMyCards() {
        logIn("10001")
        // 金翼会员卡 has styles and gifts: the style dialog comes first
        val detail = buyCard("2001")
        assertEquals("金翼会员卡", text(detail, R.id.name))
        // Here group 0 option 0 with group 1 option 1 gives the style 卡面:经典;材质:金属; that the pay
        // screen shows below, priced 109,800.
        val dialog = styleDialog(detail)
        pickStyle(dialog, 0, 0)
        pickStyle(dialog, 1, 1)
        assertEquals("109,800", dialog.requireView().findViewById<TextView>(R.id.dialog_price).text.toString())
        dialog.requireView().findViewById<View>(R.id.dialog_confirm).performClick()

        // the first gift is delivered: the default address is filled in
        val payScreen = Robolectric.buildActivity(CardPayActivity::class.java, shadowOf(detail).nextStartedActivity).setup()
        val pay = payScreen.get()
        // The address loads asynchronously; waiting on its tail makes sure the default address is
        // filled in before payment is submitted.
        settleUntil { text(pay, R.id.address).endsWith("建国路88号SOHO现代城A座1201") }
        assertEquals("机舱香氛礼盒", text(pay, R.id.gift))
        assertEquals("卡面:经典;材质:金属;", text(pay, R.id.good_style))
        // Alipay is picked before submitting; the second card below is submitted without this
        // click and ends at the WeChat hint.
        pay.findViewById<View>(R.id.ali_pay).performClick()
        tap(pay.findViewById(R.id.submit))

        // the Alipay SDK answers unpaid here: the order waits for payment, with its countdown
        settleUntil { pay.isFinishing }
        val order = next<CardOrderDetailActivity>(pay)
        // The controller kept when the pay screen was built ends its lifecycle here, after it has
        // finished, before the order screen is inspected.
        payScreen.pause().stop().destroy()
        settleUntil { text(order, R.id.status) == "待支付" }
        assertEquals(View.VISIBLE, order.findViewById<View>(R.id.timer_group).visibility)
        // The countdown may already have ticked when it is read, so 30:00 and, for example, 29:58
        // both match.
        assertTrue(text(order, R.id.timer).matches(Regex("(29|30):\\d\\d")))
        assertEquals("付款", text(order, R.id.btn1))
        assertEquals("机舱香氛礼盒", text(order, R.id.gift))
        // The same figure as the dialog price, without a currency sign.
        assertEquals("109,800", text(order, R.id.paid_price))

        // 银翼体验卡 has one style and no gift: straight to payment, by WeChat, which is not installed here
        val detail2 = buyCard("2002")
        val pay2 = next<CardPayActivity>(detail2)
        tap(pay2.findViewById(R.id.submit))
        settleUntil { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
        // The order exists although WeChat could not be opened; its id is taken from the response
        // the pay screen stored on submit.
        val orderId = pay2.mOrderResponse!!.order_id!!
        // where WeChat pays, the payment service confirms it to the backend and WeChat comes back to the app
        backend.confirmPayment(orderId)
        // weChatPayAnswer hands the app a WeChat answer with code 0; the screen receiving it
        // finishes at once and the pay screen moves on to the success screen, unlike code -2 in
        // ShopRulesTest.
        assertTrue(weChatPayAnswer(0).isFinishing)
        val success = next<OrderSuccessActivity>(pay2)
        assertEquals("订单提交成功", text(success, R.id.success))
        // On success both the pay screen and the card detail close.
        assertTrue(pay2.isFinishing && detail2.isFinishing)

        // My cards: the paid card, to activate
        val cards = Robolectric.buildActivity(MyCardActivity::class.java).setup().get()
        val list = cards.findViewById<RecyclerView>(R.id.card_rv)
        settleUntil { (list.adapter as? MyCardAdapter)?.data?.isNotEmpty() == true }
        // Exactly one card: the unpaid 2001 order from the start of this test is not listed, only
        // the confirmed one.
        assertEquals(listOf(orderId), (list.adapter as MyCardAdapter).data.map { it.order_id })
        assertEquals("未激活", row(list, 0).findViewById<TextView>(R.id.status).text.toString())
    }

    /**
     * Activates a paid card by binding a new passenger and checks that the backend's member
     * benefits and the home flight list follow.
     */
    @Test
    fun aPaidCardIsActivatedWithANewPassenger_andItsBenefitsUnmaskTheHome() {
        val token = logIn("10003")
        // activate = false leaves the card paid but waiting for activation, so view_flights starts
        // false.
        paidCard(token, activate = false)
        // A lambda, so each call fetches the permissions afresh, once before and once after
        // activation.
        val permissions = { backendResult("/api/card/permissions", token = token).asJsonObject["member_benefits"].asJsonObject }
        assertFalse(permissions()["view_flights"].asBoolean)

        val cards = Robolectric.buildActivity(MyCardActivity::class.java).setup().get()
        val list = cards.findViewById<RecyclerView>(R.id.card_rv)
        // no passenger yet: a new one is bound
        val bind = activateWithNewPassenger(cards)
        assertEquals("绑定乘机人", text(bind, R.id.title_tv))
        settleUntil { bind.isFinishing }
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast())

        // My cards hears "active_success": activated today, and no longer offers 激活
        settleUntil { (list.adapter as MyCardAdapter).data.firstOrNull()?.status == "1" }
        val item = row(list, 0)
        assertEquals("已激活", item.findViewById<TextView>(R.id.status).text.toString())
        assertEquals(View.GONE, item.findViewById<View>(R.id.btn).visibility)
        // The validity period starts on the day of activation, which is today as DateUtils formats
        // it.
        assertTrue(item.findViewById<TextView>(R.id.valid_time).text.startsWith("有效期：" + DateUtils.getDayDate()))
        assertTrue(permissions()["view_flights"].asBoolean)

        // the home no longer masks the shared flights
        val today = backendResult("/api/flight/list", """{"page":1,"size":5,"today_special":"1"}""")
            .asJsonObject["records"].asJsonArray.size()
        // The backend's count of today's special flights is the length the home list must reach
        // once nothing is masked.
        assertTrue(today > 2)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (main.supportFragmentManager.findFragmentByTag("first") as DialogFragment).requireView()
            .findViewById<View>(R.id.positive_btn).performClick()
        // The home's dialog fragment tagged "first" is closed with its positive button before this
        // wait; flight_rv may not be in the layout yet, so the lookup is nullable and the wait
        // repeats until the adapter holds every flight.
        settleUntil { (main.findViewById<RecyclerView?>(R.id.flight_rv)?.adapter as? FlightListAdapter)?.data?.size == today }
        assertEquals(View.GONE, main.findViewById<View>(R.id.cover_group).visibility)
    }

    /**
     * Orders a goods item with a chosen style, a quantity of two and a buyer's note, then reads
     * the order back from the backend.
     */
    @Test
    fun goodsFromTheShopAreOrderedWithStyleAmountAndNote() {
        val token = logIn("10001")
        // The buyer holds a paid card; ShopRulesTest shows a user without a valid card being
        // stopped by a membership alert.
        paidCard(token)
        val shop = Robolectric.buildActivity(LiveActivity::class.java).setup().get()
        val list = shop.findViewById<RecyclerView>(R.id.recycle_view)
        settleUntil { (list.adapter as GoodListAdapter).data.isNotEmpty() }
        // The shop list must match the backend's first search page of type "1" item for item and
        // in order; the index of 603 in it picks the row to open.
        val ids = backendResult("/api/goods/search", """{"page":1,"size":20,"type":"1"}""")
            .asJsonObject["data"].asJsonArray.map { it.asJsonObject["goods_id"].asString }
        assertEquals(ids, (list.adapter as GoodListAdapter).data.map { it.goods_id })
        row(list, ids.indexOf("603")).performClick()

        val goods = next<GoodDetailActivity>(shop)
        settleUntil { text(goods, R.id.buy) == "立即购买" }
        assertEquals("飞行员款偏光太阳镜", text(goods, R.id.name))
        goods.findViewById<View>(R.id.buy).performClick()
        val dialog = styleDialog(goods)
        // Group 0 option 1 with group 1 option 0 gives 黑框 灰色, with 15 in stock.
        pickStyle(dialog, 0, 1)
        pickStyle(dialog, 1, 0)
        val view = dialog.requireView()
        assertEquals("库存：15", view.findViewById<TextView>(R.id.dialog_rest).text.toString())
        // One tap on plus takes the quantity to two, shown as x2; at 999 each the total is ¥1,998.
        view.findViewById<View>(R.id.plus).performClick()
        view.findViewById<View>(R.id.dialog_confirm).performClick()

        val pay = next<CardPayActivity>(goods)
        settleUntil { text(pay, R.id.address).endsWith("建国路88号SOHO现代城A座1201") }
        assertEquals("x2", text(pay, R.id.good_num))
        assertEquals("¥1,998", text(pay, R.id.price_total))
        assertEquals("7天无理由退货", text(pay, R.id.tag))
        // The note typed here is stored on the order as extra_info, checked at the end.
        pay.findViewById<EditText>(R.id.message_et).setText("镜腿刻字：LY")
        pay.findViewById<View>(R.id.ali_pay).performClick()
        tap(pay.findViewById(R.id.submit))

        settleUntil { pay.isFinishing }
        val order = next<GoodOrderDetailActivity>(pay)
        settleUntil { text(order, R.id.status) == "待支付" }
        assertEquals("飞行员款偏光太阳镜", text(order, R.id.name))
        assertEquals("黑框 灰色", text(order, R.id.good_style))
        assertEquals("x2", text(order, R.id.good_num))
        assertEquals("1,998", text(order, R.id.paid_price))
        assertTrue(text(order, R.id.address).endsWith("建国路88号SOHO现代城A座1201"))
        // The order number shown on the detail screen is the id the backend looks the order up by.
        val stored = backendResult("/api/order/get", """{"order_id":"${text(order, R.id.order_no)}"}""", token).asJsonObject
        assertEquals("镜腿刻字：LY", stored["extra_info"].asString)
    }

    /**
     * Adds, edits and deletes an address, then, with no default left, picks one for a card order
     * whose gift is delivered.
     */
    @Test
    fun addressesAreAddedEditedAndDeleted_andOneIsPickedForAnOrderWithoutDefault() {
        logIn("10001")
        val book = Robolectric.buildActivity(MyAddressActivity::class.java).setup().get()
        val list = book.findViewById<RecyclerView>(R.id.recycle_view)
        // Null until the adapter is set, so the waits below keep polling instead of failing.
        val rows = { (list.adapter as? AddressAdapter)?.data?.map { it.address } }
        settleUntil { rows()?.size == 2 }
        // The adapter joins province, city, district and street with \r.
        assertEquals("北京市\r北京市\r朝阳区\r建国路88号SOHO现代城A座1201",
            row(list, 0).findViewById<TextView>(R.id.address).text.toString())

        // a new default address, its area picked province → city → district
        book.findViewById<View>(R.id.add).performClick()
        // Peeked rather than taken, so the request is still at hand for receiveResult once the add
        // screen finishes; Robolectric does not deliver activity results by itself.
        val request = shadowOf(book).peekNextStartedActivityForResult().intent
        val add = next<AddAddressActivity>(book)
        add.findViewById<EditText>(R.id.name_et).setText("王航")
        add.findViewById<EditText>(R.id.phone_et).setText("13900002222")
        add.findViewById<View>(R.id.area).performClick()
        // Each tap opens the next level's list, so the latest dialog is looked up anew: items 2, 1
        // and 2 give 广东省, 深圳市, 南山区.
        for (item in listOf(2, 1, 2)) latestDialog().listView.performItemClick(null, item, 0)
        add.findViewById<EditText>(R.id.address_et).setText("科技园南区1号")
        // Marked default, the new address is listed first.
        add.findViewById<SwitchCompat>(R.id.default_sw).isChecked = true
        add.findViewById<View>(R.id.save).performClick()
        settleUntil { add.isFinishing }
        // Hands RESULT_OK back to the address book, which then reloads and shows three addresses.
        shadowOf(book).receiveResult(request, Activity.RESULT_OK, null)
        settleUntil { rows()?.size == 3 }
        assertEquals("广东省\r深圳市\r南山区\r科技园南区1号", row(list, 0).findViewById<TextView>(R.id.address).text.toString())

        // edited
        row(list, 0).findViewById<View>(R.id.edit).performClick()
        val editRequest = shadowOf(book).peekNextStartedActivityForResult().intent
        val edit = next<AddAddressActivity>(book)
        // The edit screen opens filled with the chosen address.
        assertEquals("王航", edit.findViewById<EditText>(R.id.name_et).text.toString())
        edit.findViewById<EditText>(R.id.address_et).setText("科技园南区2号")
        edit.findViewById<View>(R.id.save).performClick()
        settleUntil { edit.isFinishing }
        shadowOf(book).receiveResult(editRequest, Activity.RESULT_OK, null)
        settleUntil { rows()?.first() == "科技园南区2号" }

        // deleted: no default address is left
        row(list, 0).findViewById<View>(R.id.edit).performClick()
        val deleteRequest = shadowOf(book).peekNextStartedActivityForResult().intent
        val delete = next<AddAddressActivity>(book)
        delete.findViewById<View>(R.id.del).performClick()
        // The positive button of the question confirms the deletion.
        latestDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { delete.isFinishing }
        shadowOf(book).receiveResult(deleteRequest, Activity.RESULT_OK, null)
        settleUntil { rows()?.size == 2 }

        // an order whose gift is delivered asks for an address and takes the one picked
        val detail = buyCard("2001")
        styleDialog(detail).let {
            pickStyle(it, 0, 0)
            pickStyle(it, 1, 0)
            it.requireView().findViewById<View>(R.id.dialog_confirm).performClick()
        }
        val pay = next<CardPayActivity>(detail)
        // Without a default address the pay screen asks for one in place of an address.
        settleUntil { text(pay, R.id.no_deliver) == "请选择一个地址" }
        tap(pay.findViewById(R.id.submit))
        // Submitting without an address is refused with this toast.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast())
        pay.findViewById<View>(R.id.address_layout).performClick()
        val pickRequest = shadowOf(pay).peekNextStartedActivityForResult().intent
        val picker = next<MyAddressActivity>(pay)
        val pickList = picker.findViewById<RecyclerView>(R.id.recycle_view)
        settleUntil { (pickList.adapter as? AddressAdapter)?.data?.size == 2 }
        // The row is found by address id 5002 rather than by position.
        row(pickList, (pickList.adapter as AddressAdapter).data.indexOfFirst { it.user_address_id == "5002" }).performClick()
        // Choosing a row finishes the picker at once with a result.
        assertTrue(picker.isFinishing)
        // The picker's own result code and intent are passed back to the pay screen by hand.
        shadowOf(pay).receiveResult(pickRequest, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertTrue(text(pay, R.id.address).endsWith("世纪大道100号环球金融中心52层"))
        assertEquals(View.VISIBLE, pay.findViewById<View>(R.id.address).visibility)
        assertEquals(View.GONE, pay.findViewById<View>(R.id.no_deliver).visibility)
        pay.findViewById<View>(R.id.ali_pay).performClick()
        tap(pay.findViewById(R.id.submit))
        settleUntil { pay.isFinishing }
        val order = next<CardOrderDetailActivity>(pay)
        settleUntil { text(order, R.id.status) == "待支付" }
        // A token for 10001 is issued here, as the one from logIn was not kept in this test.
        val stored = backendResult("/api/order/get", """{"order_id":"${text(order, R.id.order_no)}"}""",
            backend.issueToken("10001")).asJsonObject
        assertEquals("世纪大道100号环球金融中心52层", stored["address"].asJsonObject["address"].asString)
    }
}
