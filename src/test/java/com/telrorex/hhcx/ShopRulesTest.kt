/*
 * Checks shop rules under Robolectric against the test backend: a refund request blocks card
 * activation, the style dialog prices and stocks each combination of picked values, a gift that
 * has run out needs the buyer's consent, buying goods needs a login and a valid member card, a
 * WeChat answer that is not paid leads to the order awaiting payment, and detail screens reloaded
 * or rebound do not add their html twice. The tests click through the screens with the shared
 * helpers and wait with settleUntil for network results before asserting.
 */
package com.telrorex.hhcx

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.telrorex.hhcx.activity.card.CardDetailActivity
import com.telrorex.hhcx.activity.card.CardOrderDetailActivity
import com.telrorex.hhcx.activity.card.CardPayActivity
import com.telrorex.hhcx.activity.card.MyCardActivity
import com.telrorex.hhcx.activity.good.GoodDetailActivity
import com.telrorex.hhcx.activity.good.ThemeTripActivity
import com.telrorex.hhcx.activity.login.LoginActivity
import com.telrorex.hhcx.model.home.GoodInfo
import com.tencent.mmkv.MMKV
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

@RunWith(RobolectricTestRunner::class)
class ShopRulesTest : AppHarness() {


    @Test
    fun aCardWhoseRefundIsAskedForIsNotActivated_andTheRefundStays() {
        val token = logIn("10003")
        // paidCard returns the order as JSON; its order_id serves both the refund and the later
        // lookup.
        val orderId = paidCard(token, activate = false)["order_id"].asString
        // The refund is requested straight on the backend, before the activation screen is opened.
        backendResult("/api/order/applyRefund", """{"order_id":"$orderId","reason":"行程变更"}""", token)
        val bind = activateWithNewPassenger(Robolectric.buildActivity(MyCardActivity::class.java).setup().get())
        settleUntil { ShadowToast.getTextOfLatestToast() == "该会员卡的订单不在待激活状态，不能激活" }
        // The refusal keeps the passenger screen open.
        assertFalse(bind.isFinishing)
        // The order keeps status 120 after the refused activation.
        assertEquals(120, order(orderId, token)["status"].asInt)
    }

    @Test
    fun theStyleDialogMatchesThePickedValuesToTheCardsStyles() {
        logIn("10001")
        val detail = buyCard("2001")
        val dialog = styleDialog(detail)
        val view = dialog.requireView()
        // nothing picked: the price range and the whole stock
        assertEquals("99,800~109,800", text(view, R.id.dialog_price))
        // With nothing picked the dialog shows the lowest and highest prices joined by ~ and the
        // stock of all styles together, 40.
        assertEquals("库存：40", text(view, R.id.dialog_rest))
        // 星空 PVC is sold out: it cannot be confirmed
        pickStyle(dialog, 0, 1)
        // Group 0 option 1 with group 1 option 0 makes that pair.
        pickStyle(dialog, 1, 0)
        assertEquals("库存：0", text(view, R.id.dialog_rest))
        assertEquals("已售罄", text(view, R.id.dialog_confirm))
        view.findViewById<View>(R.id.dialog_confirm).performClick()
        // The confirm click is ignored: the dialog is still attached.
        assertTrue(dialog.isAdded)
        // 星空 金属 is not sold at all
        pickStyle(dialog, 1, 1)
        // Only group 1 changes, to option 1, keeping 星空.
        assertEquals("库存：0", text(view, R.id.dialog_rest))
        assertEquals("已售罄", text(view, R.id.dialog_confirm))
        // 经典 金属: its own price and stock, and its style goes to the order
        pickStyle(dialog, 0, 0)
        // Group 0 goes back to option 0 while 金属 stays picked.
        assertEquals("109,800", text(view, R.id.dialog_price))
        assertEquals("库存：10", text(view, R.id.dialog_rest))
        assertEquals("确定", text(view, R.id.dialog_confirm))
        view.findViewById<View>(R.id.dialog_confirm).performClick()
        val pay = next<CardPayActivity>(detail)
        // The pay screen shows the price of the confirmed combination, not the range.
        assertEquals("¥109,800", text(pay, R.id.price_good))
    }

    @Test
    fun aGiftThatIsGoneAsksToOrderWithoutIt() {
        val token = logIn("10001")
        val detail = buyCard("2001")
        val dialog = styleDialog(detail)
        pickStyle(dialog, 0, 0)
        pickStyle(dialog, 1, 0)
        // the second gift, 定制航空颈枕, has none left
        row(dialog.requireView().findViewById(R.id.gift_rv), 1).performClick()
        // Row 1 of the gift list, clicked above, replaces the first gift as the choice.
        dialog.requireView().findViewById<View>(R.id.dialog_confirm).performClick()
        val pay = next<CardPayActivity>(detail)
        settleUntil { text(pay, R.id.address).isNotEmpty() }
        assertEquals("定制航空颈枕", text(pay, R.id.gift))
        // Counts the user's orders of type "1"; equal counts before and after the alert show no
        // order was made while the question was open.
        val orders = { backendResult("/api/order/search", """{"type":"1"}""", token).asJsonObject["total"].asInt }
        val before = orders()
        pay.findViewById<View>(R.id.ali_pay).performClick()
        tap(pay.findViewById(R.id.submit))
        settleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("所选赠品已经送完", shadowOf(ask).message.toString())
        assertEquals(before, orders())

        // "继续下单": the order is placed without the gift
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { pay.isFinishing }
        val order = next<CardOrderDetailActivity>(pay)
        settleUntil { text(order, R.id.status) == "待支付" }
        // The order detail hides the gift section when the order carries no gift.
        assertEquals(View.GONE, order.findViewById<View>(R.id.gift_layout).visibility)
    }

    @Test
    fun buyingGoodsAsksForALoginAndThenForAMemberCard() {
        // Opened with goods id 601 before anyone logs in within this test.
        val goods = Robolectric.buildActivity(GoodDetailActivity::class.java, Intent().putExtra("m_data", "601")).setup().get()
        settleUntil { text(goods, R.id.buy) == "立即购买" }
        goods.findViewById<View>(R.id.buy).performClick()
        // Without a login the buy button starts the login screen, not the style dialog.
        assertEquals(LoginActivity::class.java.name, shadowOf(goods).nextStartedActivity.component!!.className)

        // 10002's only card has expired: no order_shop
        logIn("10002")
        // Logged in after the screen is open, the same button now reaches the member card check.
        goods.findViewById<View>(R.id.buy).performClick()
        settleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("需要先购买会员卡哦", shadowOf(ask).message.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { shadowOf(goods).peekNextStartedActivity() != null }
        val toCard = shadowOf(goods).nextStartedActivity
        assertEquals(CardDetailActivity::class.java.name, toCard.component!!.className)
        // The card offered is the one whose id is stored under card_id in the kv_config MMKV
        // store.
        assertEquals(MMKV.mmkvWithID("kv_config").decodeString("card_id"), toCard.getStringExtra("m_data"))
        // No style dialog was shown at any point.
        assertTrue(goods.supportFragmentManager.findFragmentByTag("style") == null)
    }

    @Test
    fun aWeChatAnswerThatIsNotPaidOpensTheOrderToPay() {
        logIn("10001")
        val detail = buyCard("2002")
        val pay = next<CardPayActivity>(detail)
        tap(pay.findViewById(R.id.submit))
        settleUntil { pay.mOrderResponse != null }
        // An answer with code -2 also finishes the receiving screen, but the app opens the order
        // awaiting payment rather than the success screen.
        assertTrue(weChatPayAnswer(-2).isFinishing)
        assertTrue(pay.isFinishing && detail.isFinishing)
        val order = next<CardOrderDetailActivity>(pay)
        settleUntil { text(order, R.id.status) == "待支付" }
        assertEquals(pay.mOrderResponse!!.order_id, text(order, R.id.order_no))
    }

    /** The WebViews that hold the html details in [group] (a detail screen's or a theme page's R.id.layout). */
    private fun webViews(group: ViewGroup) = (0 until group.childCount).count { group.getChildAt(it) is WebView }

    @Test
    fun aCardOrGoodsDetailReloadedAfterAPurchaseShowsItsDetailsOnce() {
        // User 10002 holds no valid card, so buying the goods below runs into the member card
        // alert.
        logIn("10002")
        // back from paying the card: the card is loaded again
        val detail = buyCard("2002")
        val payRequest = shadowOf(detail).peekNextStartedActivityForResult().intent
        // Kept to tell the reloaded card from this one by reference; the wait below ends when a
        // new object has replaced it.
        val card = detail.mCardInfo
        shadowOf(detail).receiveResult(payRequest, Activity.RESULT_OK, null)
        settleUntil { detail.mCardInfo !== card }
        // webViews counts direct WebView children of the layout; one means the reload replaced the
        // html rather than adding it again.
        assertEquals(1, webViews(detail.findViewById(R.id.layout)))

        // back from buying a card for the goods: the goods are loaded again
        val goods = Robolectric.buildActivity(GoodDetailActivity::class.java, Intent().putExtra("m_data", "601")).setup().get()
        settleUntil { text(goods, R.id.buy) == "立即购买" }
        goods.findViewById<View>(R.id.buy).performClick()
        settleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { shadowOf(goods).peekNextStartedActivityForResult() != null }
        val goodsInfo = goods.mGoodInfo
        // Takes the card detail request off the queue and answers it with RESULT_OK, which makes
        // the goods load again.
        shadowOf(goods).receiveResult(shadowOf(goods).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        settleUntil { goods.mGoodInfo !== goodsInfo }
        assertEquals(1, webViews(goods.findViewById(R.id.layout)))
    }

    @Test
    fun aThemeTripPageBoundAgainShowsOnlyItsOwnDetails() {
        // Two trips, each with one picture and an html detail, passed as a parcelable list.
        val trips = arrayListOf(GoodInfo("801", "冰岛极光", pics = arrayListOf("goods/801/1.png"), details = "<p>极光</p>"),
            GoodInfo("802", "马尔代夫", pics = arrayListOf("goods/802/1.png"), details = "<p>海岛</p>"))
        val screen = Robolectric.buildActivity(ThemeTripActivity::class.java, Intent().putParcelableArrayListExtra("m_data", trips)).setup().get()
        // ViewPager2 keeps its pages in a RecyclerView as its first child, which gives access to
        // the page view holders.
        val pages = screen.findViewById<ViewPager2>(R.id.view_pager).getChildAt(0) as RecyclerView
        val page = { (pages.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ViewGroup>(R.id.layout)) }
        settleUntil { page() != null }
        // Forces page 0 to be bound a second time, as a data change would.
        pages.adapter!!.notifyDataSetChanged()
        // Waits until the update is applied and page 0 is bound again before counting.
        settleUntil { !pages.hasPendingAdapterUpdates() && page() != null }
        assertEquals(1, webViews(page()!!))
    }
}
