/*
 * Checks the shared-flight rules one screen at a time, mostly by building a single activity
 * straight from the intent extras it reads (m_data, m_from, m_date, title, id). It covers what the
 * airplane screen offers with no card, an inactive card or a full flight, and how passengers
 * arrive encrypted and are limited by card times. It also covers seat-map states, the fixed order
 * in which the reserve, passenger and demand forms reject input, and edge cases: rotation, missing
 * flight times, a lapsed login, issue place versus country, and blurred cover rows. Results are
 * read from toasts through toast() and compared with backendResult answers.
 */
package com.telrorex.hhcx

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.telrorex.hhcx.activity.card.CardDetailActivity
import com.telrorex.hhcx.activity.card.MyCardActivity
import com.telrorex.hhcx.activity.flight.AddRequirementActivity
import com.telrorex.hhcx.activity.flight.FlightReserveActivity
import com.telrorex.hhcx.activity.flight.RequirementListActivity
import com.telrorex.hhcx.activity.flight.SelectSeatActivity
import com.telrorex.hhcx.activity.flight.SharedAirplaneActivity
import com.telrorex.hhcx.activity.passenger.AddPassengerActivity
import com.telrorex.hhcx.activity.passenger.PassengerListActivity
import com.telrorex.hhcx.activity.flight.SharedTripActivity
import com.telrorex.hhcx.adapter.flight.FlightListAdapter
import com.telrorex.hhcx.adapter.flight.RequirementListAdapter
import com.telrorex.hhcx.model.CountryInfo
import com.telrorex.hhcx.fragment.common.BottomDialogFragment
import com.telrorex.hhcx.model.flight.FlightInfo
import com.telrorex.hhcx.model.flight.SeatInfo
import com.telrorex.hhcx.model.passenger.PassengerInfo
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.utils.AESCipher
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import android.view.MotionEvent

@RunWith(RobolectricTestRunner::class)
class SharedFlightRulesTest : AppHarness() {

    /** The flight as the shared-flight list hands it on. */
    private fun flight(id: String): FlightInfo = backendResult("/api/flight/list", """{"page":1,"size":100}""").asJsonObject["records"]
        .asJsonArray.map { Gson().fromJson(it, FlightInfo::class.java) }.first { it.flight_id == id }

    /**
     * Returns the text of the most recent toast, or null when none has been shown yet.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    @Test
    fun sharedAirplaneWithoutACardOffersCardsInsteadOfBooking() {
        val token = logIn("10001")
        val flight = flight("5001")
        val screen = Robolectric.buildActivity(SharedAirplaneActivity::class.java,
            Intent().putExtra("m_data", flight)).setup().get()
        val reserve = screen.findViewById<TextView>(R.id.reserve)
        // Without a card the button reads "不支持预订" once the screen's card check has answered.
        settleUntil { reserve.text.toString() == "不支持预订" }
        val plane = backendResult("/api/aircraft/getById", """{"aircraft_id":"301"}""").asJsonObject
        settleUntil { screen.findViewById<TextView>(R.id.airplane_model).text.toString() == plane["model"].asString }
        // The range is shown as the aircraft's range value with "km" appended.
        assertEquals("${plane["range"].asString}km", screen.findViewById<TextView>(R.id.range).text.toString())
        // Flight 5001 shows 7 remaining of 14 seats, the same 7 the reserve form and the booking
        // journey start from.
        assertEquals("总席位 7/14", screen.findViewById<TextView>(R.id.seat_top).text.toString())

        reserve.performClick()
        settleUntil { screen.supportFragmentManager.findFragmentByTag("dialog")?.view != null }
        val sheet = screen.supportFragmentManager.findFragmentByTag("dialog") as BottomDialogFragment
        // The sheet's message comes from the card.inactive.before_notice text of the permissions
        // answer, not from a fixed string.
        val notice = backendResult("/api/card/permissions", token = token).asJsonObject["card"].asJsonObject["inactive"].asJsonObject["before_notice"].asString
        assertEquals(notice, sheet.requireView().findViewById<TextView>(R.id.message_tv).text.toString())
        // The negative button of this sheet is the one that offers buying a card and opens the
        // card detail screen.
        sheet.requireView().findViewById<TextView>(R.id.negative_btn).apply { assertEquals("去购卡", text.toString()) }.performClick()
        assertEquals(CardDetailActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /** A rotation closes the sheet (its texts and callbacks are gone) instead of leaving it blank; "reserve" shows it again. */
    @Test
    fun sharedAirplaneSheetClosesOnARotation_andReserveShowsItAgain() {
        logIn("10001")
        val screen = Robolectric.buildActivity(SharedAirplaneActivity::class.java, Intent().putExtra("m_data", flight("5001"))).setup()
        settleUntil { screen.get().findViewById<TextView>(R.id.reserve).text.toString() == "不支持预订" }
        screen.get().findViewById<TextView>(R.id.reserve).performClick()
        settleUntil { screen.get().supportFragmentManager.findFragmentByTag("dialog")?.view != null }
        // recreate destroys the activity and builds a new one with the same intent, which is how a
        // rotation is imitated here.
        val again = screen.recreate().get()
        val reserve = again.findViewById<TextView>(R.id.reserve)
        settleUntil { reserve.text.toString() == "不支持预订" }
        // After recreation no fragment is left under the "dialog" tag, so the sheet must be shown
        // afresh by a tap.
        assertNull(again.supportFragmentManager.findFragmentByTag("dialog"))
        reserve.performClick()
        settleUntil { again.supportFragmentManager.findFragmentByTag("dialog")?.view != null }
        assertEquals("去购卡", text(again.supportFragmentManager.findFragmentByTag("dialog")!!.requireView(), R.id.negative_btn))
    }

    /** A card not yet activated leads to My cards; once activated ("active_success") the button books, but not on a full flight. */
    @Test
    fun sharedAirplaneWithAnInactiveCardLeadsToMyCards_andOnceActivatedAFullFlightOnlySaysSo() {
        val token = logIn("10001")
        // activate = false leaves the paid card inactive, which gives the "not activated" sheet
        // instead of the buy-card one.
        val card = paidCard(token, "2001", activate = false)
        val screen = Robolectric.buildActivity(SharedAirplaneActivity::class.java,
            Intent().putExtra("m_data", flight("5010"))).setup().get()
        val reserve = screen.findViewById<TextView>(R.id.reserve)
        settleUntil { reserve.text.toString() == "不支持预订" }
        reserve.performClick()
        settleUntil { screen.supportFragmentManager.findFragmentByTag("dialog")?.view != null }
        val sheet = screen.supportFragmentManager.findFragmentByTag("dialog")!!.requireView()
        assertEquals("您的会员卡未激活", sheet.findViewById<TextView>(R.id.message_tv).text.toString())
        sheet.findViewById<TextView>(R.id.positive_btn).apply { assertEquals("去激活", text.toString()) }.performClick()
        assertEquals(MyCardActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // activated there (as paidCard activates), the screen hears it and asks again
        backendResult("/api/card/active", """{"order_id":"${card["order_id"].asString}","type":"1","realname":"林云",
            "id_number":"11010519491231002X","valid_date":"2035-01-01","mobile":"13800138000","mobile_country_code":"86"}""", token)
        // The screen reacts to the "active_success" event by asking for the card state again,
        // which changes the button to "预订".
        org.greenrobot.eventbus.EventBus.getDefault().post("active_success")
        settleUntil { reserve.text.toString() == "预订" }
        reserve.performClick()
        assertEquals("此航班无剩余席位", toast())
        // A full flight only shows the toast, and no screen is started.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    /** The passengers arrive sealed with the caller's token; picking more than the cards cover offers a card. */
    @Test
    fun passengersDecryptWithTheTokenAndTooManyForTheCardsOfferACard() {
        val token = logIn("10002")
        // m_date carries the flight and m_data the already-picked credentials, empty here, so
        // nothing starts checked.
        val list = Robolectric.buildActivity(PassengerListActivity::class.java, Intent().putExtra("title", "选择乘机人")
            .putExtra("m_date", flight("5001")).putExtra("m_data", ArrayList<CertificateInfo>())).setup().get()
        settleUntil { list.adapter != null }
        val shown = list.adapter!!.data
        assertEquals(listOf("周明远", "陈一帆"), shown.map { it.passengerInfo?.realname })
        // is_self "1" marks the first row as the user's own record.
        assertEquals(listOf("1", "0"), shown.map { it.is_self })
        assertTrue(shown.all { it.canOrder == true })
        // the same record under another key gives nothing readable
        assertEquals("110105198503120047", shown[0].passengerInfo?.id_number)
        // Decrypting the first record with the token reversed gives an empty string, while the
        // adapter shows the real id number decrypted with the right token.
        assertEquals("", AESCipher.aesDecryptString(shown[0].data, token.reversed(), shown[0].iv))

        list.findViewById<View>(R.id.complete).performClick()
        // Completing with nothing checked only toasts.
        assertEquals("请选择乘机人", toast())
        row(list.findViewById(R.id.passenger_rv), 1).performClick()
        assertTrue(shown[1].isChecked)
        list.findViewById<View>(R.id.complete).performClick()
        settleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // One passenger picked against total_num 0 card times triggers the dialog, as the next
        // line confirms from the backend.
        assertEquals("所选人数大于可乘坐次数，请减少人数或者购买华航卡", shadowOf(dialog).message)
        assertEquals(0, backendResult("/api/card/canOrderFlight", token = token).asJsonObject["total_num"].asInt)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { shadowOf(list).peekNextStartedActivity() != null }
        assertEquals(CardDetailActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        // Going to buy a card also finishes the passenger list.
        assertTrue(list.isFinishing)
    }

    @Test
    fun seatMapShowsTakenAndLockedSeatsAndGivesEachPassengerOneSeat() {
        logIn("10002")
        val people = arrayListOf(CertificateInfo(user_credentials_id = "7001", passengerInfo = PassengerInfo(realname = "周明远")),
            CertificateInfo(user_credentials_id = "7002", passengerInfo = PassengerInfo(realname = "陈一帆")))
        val screen = Robolectric.buildActivity(SelectSeatActivity::class.java,
            Intent().putExtra("id", "5001").putExtra("m_data", people)).setup().get()
        val seats = screen.findViewById<RelativeLayout>(R.id.layout)
        settleUntil { seats.childCount == 14 }
        // Identifies a seat's state by the resource id its drawable was created from.
        fun icon(i: Int) = shadowOf((seats.getChildAt(i) as ImageView).drawable).createdFromResId
        // flight 5001: six seats sold, one held back, seven free (seat map order 1A 1B 2A 2B 3A 3B 4A 4B 5A 5B ...)
        assertEquals(listOf(R.mipmap.other_1_1, R.mipmap.other_2_1, R.mipmap.locked_1_1, R.mipmap.unselected_1_1),
            listOf(icon(0), icon(4), icon(6), icon(7)))

        seats.getChildAt(0).performClick() // taken: nothing to choose
        // Tapping a taken seat does not open the passenger-choice panel.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.dialog).visibility)
        // Gives a seat to a passenger: tap the seat, tap the passenger's row in the panel, then
        // confirm the panel.
        fun give(seat: Int, person: Int) {
            seats.getChildAt(seat).performClick()
            row(screen.findViewById<RecyclerView>(R.id.recycle_view), person).performClick()
            screen.findViewById<View>(R.id.dialog_confirm).performClick()
        }
        give(7, 0)
        // One seat held by one of the two passengers shows selected_1_1.
        assertEquals(R.mipmap.selected_1_1, icon(7))
        screen.findViewById<View>(R.id.confirm).performClick()
        // Confirming while a passenger has no seat is refused by a toast naming that passenger.
        assertEquals("您还没有为陈一帆选座", toast())
        give(8, 1)
        give(9, 0) // moving 周明远 frees 4B
        // Once both passengers sit in 5A and 5B, those two show selected_1_3, and 4B is free
        // again.
        assertEquals(listOf(R.mipmap.unselected_1_1, R.mipmap.selected_1_3, R.mipmap.selected_1_3), listOf(icon(7), icon(8), icon(9)))
        screen.findViewById<View>(R.id.confirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val chosen = shadowOf(screen).resultIntent.getParcelableArrayListExtra<CertificateInfo>("m_data")!!
        // Results follow the passenger order: the first passenger ended on child 9 (5B), the
        // second on child 8 (5A).
        assertEquals(listOf("5B", "5A"), chosen.map { it.seatInfo?.name })
    }

    @Test
    fun reserveFormChecksEachFieldAndTheOrderNeedsCardTimes() {
        val token = logIn("10002")
        val screen = Robolectric.buildActivity(FlightReserveActivity::class.java,
            Intent().putExtra("m_from", "shared").putExtra("m_data", flight("5001"))).setup().get()
        // The shared form reads the remaining count straight from the flight passed in m_data.
        assertEquals("剩余席位： 7", screen.findViewById<TextView>(R.id.seat_num).text.toString())
        val submit = screen.findViewById<View>(R.id.submit)
        // Each step makes its change, lets 1100 ms pass, submits and waits for the expected toast.
        // Each change clears the previous complaint, so the steps must run in this order to reach
        // each later rule.
        fun tryWith(expected: String, change: () -> Unit) {
            change()
            idle(1100)
            submit.performClick()
            settleUntil { toast() == expected }
        }
        tryWith("请阅读并同意安全须知和行李须知") {}
        tryWith("请选择乘机人") { screen.findViewById<CheckBox>(R.id.cb).isChecked = true }

        screen.findViewById<View>(R.id.add_passenger).performClick()
        val pick = shadowOf(screen).nextStartedActivity
        assertEquals(PassengerListActivity::class.java.name, pick.component!!.className)
        // The form passes the flight to the passenger list under "m_date".
        assertEquals("5001", pick.getParcelableExtra<FlightInfo>("m_date")!!.flight_id)
        val seated = arrayListOf(
            CertificateInfo(user_credentials_id = "7001", seatInfo = SeatInfo(flight_seat_id = "5001-4B", name = "4B")),
            CertificateInfo(user_credentials_id = "7002", seatInfo = SeatInfo(flight_seat_id = "5001-5A", name = "5A")))
        // Two passengers come back already seated, which makes the bag and weight limits apply to
        // two people.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("m_data", seated))
        fun field(id: Int) = screen.findViewById<EditText>(id)
        tryWith(screen.getString(R.string.please_input_name)) {}
        tryWith("姓名须是汉字或字母") { field(R.id.name_et).setText("Zhou3") }
        tryWith(screen.getString(R.string.please_input_phone)) { field(R.id.name_et).setText("周明远") }
        // A 10-digit number is refused as a phone number.
        tryWith("请输入正确的手机号") { field(R.id.phone_et).setText("2391111222") }
        tryWith(screen.getString(R.string.please_input_luggage_num)) { field(R.id.phone_et).setText("13911112222") }
        // With two passengers the limit is 2 × 3 = 6 bags: 7 is refused and 6 passes.
        tryWith("每人最多3件行李") { field(R.id.luggage_et).setText("7") }
        tryWith(screen.getString(R.string.please_input_luggage_weight)) { field(R.id.luggage_et).setText("6") }
        // The weight limit is 2 × 40 = 80 kg, so 81 is refused and 80 passes.
        tryWith("每人最多40kg行李") { field(R.id.weight_et).setText("81") }
        // a user without card times is refused by the order, and nothing is taken
        tryWith("所选人数大于可乘坐次数，请减少人数或者购买会员卡") { field(R.id.weight_et).setText("80") }
        // The refused order leaves the remaining count at 7.
        assertEquals(7, flight("5001").remainder_num)
        val seatMap = backendResult("/api/flight/selectSeatData", """{"flight_id":"5001"}""", token).asJsonObject["seats"].asJsonArray
        assertEquals("0", seatMap.first { it.asJsonObject["name"].asString == "4B" }.asJsonObject["seat_status"].asString)
    }

    @Test
    fun passengerFormChecksItsFieldsInOrder() {
        logIn("10001")
        val add = Robolectric.buildActivity(AddPassengerActivity::class.java, Intent().putExtra("title", "添加证件")).setup().get()
        fun tryWith(expected: String, change: () -> Unit) {
            change()
            idle(1100)
            add.findViewById<View>(R.id.complete).performClick()
            settleUntil { toast() == expected }
        }
        fun field(id: Int) = add.findViewById<EditText>(id)
        tryWith("请填写姓名") {}
        // A digit in the name is refused, just as "Zhou3" is on the reserve form.
        tryWith("姓名须是汉字或字母") { field(R.id.name).setText("王5") }
        tryWith("请填写证件号") { field(R.id.name).setText("王五") }
        // This number differs from the valid one only in its last character, and it is refused.
        tryWith("身份证号格式不符，请输入正确的身份证号") { field(R.id.type0_2).setText("110105198503120048") }
        // a valid number fills the birthday from its digits
        tryWith("请选择证件截止日期") { field(R.id.type0_2).setText("110105198503120047") }
        // The birthday field is filled from the valid number and reads 1985-03-12.
        assertEquals("1985-03-12", add.findViewById<TextView>(R.id.birthday).text.toString())
        tryWith("请填写手机号") {
            // Confirms the date picker with whatever date it shows, which is enough to pass the
            // expiry-date check.
            add.findViewById<View>(R.id.type0_3).performClick()
            (ShadowDialog.getLatestDialog() as android.app.DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        tryWith("请输入正确的手机号") { field(R.id.phone_et).setText("1361234567") }
        tryWith("添加成功") { field(R.id.phone_et).setText("13612345678") }
        // A successful save closes the form.
        assertTrue(add.isFinishing)
    }

    @Test
    fun demandFormChecksCitiesAndTheListPagesByTwenty() {
        val token = logIn("10001")
        val add = Robolectric.buildActivity(AddRequirementActivity::class.java).setup().get()
        add.findViewById<View>(R.id.submit).performClick()
        assertEquals("请选择出发到达地", toast())
        // Text is set directly on the city views, and equal cities are refused after the
        // empty-city check.
        add.findViewById<TextView>(R.id.dpt_city).text = "成都"
        add.findViewById<TextView>(R.id.arr_city).text = "成都"
        idle(1100)
        add.findViewById<View>(R.id.submit).performClick()
        assertEquals("出发到达地不能相同", toast())

        val day = LocalDate.now().plusDays(1).toString()
        // Posts 21 demands named 城1 to 城21, one more than a page.
        for (i in 1..21) backendResult("/api/flight/demand/add", """{"take_time":"$day","departure_city":"城$i","destination_city":"三亚"}""", token)
        val list = Robolectric.buildActivity(RequirementListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recycle_view)
        val adapter = rows.adapter as RequirementListAdapter
        settleUntil { adapter.data.size == 20 }
        // The first page holds 20 demands with the newest, 城21, on top.
        assertEquals("城21", adapter.data[0].departure_city)
        list.findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            // The list is given a real size, so the scroll below can reach its end and trigger
            // loading the next page.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 600)
        }
        rows.scrollBy(0, 100_000)
        settleUntil { adapter.data.size == 21 }
        // The second page adds only the oldest demand, 城1, as the 21st row.
        assertEquals("城1", adapter.data[20].departure_city)
    }

    /** The shared form opened without a flight, or with a flight that lacks its arrival time, shows no times instead of crashing. */
    @Test
    fun sharedFormWithoutFlightTimesOpens() {
        logIn("10002")
        // With no flight extra, the departure time shows "-" and the next-day mark stays hidden.
        val bare = Robolectric.buildActivity(FlightReserveActivity::class.java, Intent().putExtra("m_from", "shared")).setup().get()
        assertEquals("-", bare.findViewById<TextView>(R.id.dpt_time).text.toString())
        assertEquals(View.GONE, bare.findViewById<View>(R.id.plus1).visibility)
        val open = Robolectric.buildActivity(FlightReserveActivity::class.java, Intent().putExtra("m_from", "shared")
            .putExtra("m_data", flight("5001").copy(destination_time = null))).setup().get()
        assertEquals("-", open.findViewById<TextView>(R.id.arr_time).text.toString())
        assertEquals("剩余席位： 7", open.findViewById<TextView>(R.id.seat_num).text.toString())
    }

    /** A refresh the backend refuses (the login has lapsed) ends its indicator, so a later pull loads the list again. */
    @Test
    fun aRefusedDemandRefreshEndsSoTheNextPullReloads() {
        val token = logIn("10001")
        backendResult("/api/flight/demand/add", """{"take_time":"${LocalDate.now().plusDays(1)}","departure_city":"北京","destination_city":"三亚"}""", token)
        val list = Robolectric.buildActivity(RequirementListActivity::class.java).setup().get()
        val adapter = list.findViewById<RecyclerView>(R.id.recycle_view).adapter as RequirementListAdapter
        settleUntil { adapter.data.size == 1 }
        val layout = list.findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
            // The layout needs a real size for the touch events below to reach it.
            layout(0, 0, 1080, 1200)
        }
        // Imitates a pull-to-refresh: press at y 100, drag down to 600 in three moves, release,
        // then let 300 ms pass for the refresh to run.
        fun pull() {
            val t = android.os.SystemClock.uptimeMillis()
            for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_MOVE to 300f,
                    MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 500f, y, 0))
            idle(300)
        }
        // Replaces the saved token with one the backend refuses, so this refresh fails with the
        // lapsed-login toast.
        com.telrorex.hhcx.utils.UserManager.saveToken("token-of-a-past-session")
        pull()
        settleUntil { toast() == "登录已失效，请重新登录" }
        // The refused refresh leaves the list empty.
        assertEquals(0, adapter.data.size)
        com.telrorex.hhcx.utils.UserManager.saveToken(token)
        // The second pull only reloads if the refused refresh ended, which is what this part
        // checks.
        pull()
        settleUntil { adapter.data.size == 1 }
    }

    /** The issue place of a 港澳通行证, and a nationality picked for a passport before switching to the ID card, are not sent as the country. */
    @Test
    fun issuePlaceAndAnEarlierNationalityPickDoNotBecomeTheCountry() {
        val token = logIn("10001")
        fun form() = Robolectric.buildActivity(AddPassengerActivity::class.java, Intent().putExtra("title", "添加证件")).setup().get()
        // Paper index 0 is the ID card, 1 the passport and 2 the pass whose fields include an
        // issue place.
        fun paper(add: Activity, i: Int) {
            add.findViewById<View>(R.id.paper).performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i)
        }
        fun pickCountry(add: Activity, field: Int, country: CountryInfo) {
            add.findViewById<View>(field).performClick()
            // Feeds the picked country back to the request the field just started.
            shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("m_data", country))
        }
        fun save(add: Activity) {
            add.findViewById<EditText>(R.id.phone_et).setText("13612345678")
            idle(1100)
            add.findViewById<View>(R.id.complete).performClick()
            settleUntil { add.isFinishing }
        }
        val pass = form()
        paper(pass, 2)
        pass.findViewById<EditText>(R.id.name).setText("王五")
        pass.findViewById<EditText>(R.id.type2_1).setText("C12345678")
        // Dates and purpose are set directly on their text views, without the pickers.
        pass.findViewById<TextView>(R.id.type2_2).text = "2030-01-01"
        pass.findViewById<TextView>(R.id.type2_4).text = "2020-01-01"
        pass.findViewById<TextView>(R.id.type2_3).text = "个人旅游"
        // The country picked here goes into the pass's issue-place field.
        pickCountry(pass, R.id.type2_5, CountryInfo(three_code = "HKG", chinese_name = "中国香港"))
        save(pass)

        val card = form()
        paper(card, 1)
        // A nationality is picked while the passport is the chosen paper, and then the paper is
        // switched to the ID card.
        pickCountry(card, R.id.type1_4, CountryInfo(three_code = "JPN", chinese_name = "日本"))
        paper(card, 0)
        card.findViewById<EditText>(R.id.name).setText("赵六")
        card.findViewById<EditText>(R.id.type0_2).setText("110105198503120047")
        card.findViewById<TextView>(R.id.type0_3).text = "2035-01-01"
        save(card)

        // Each saved record is decrypted with the user's token and its own iv, then keyed by name.
        val saved = backendResult("/api/user/credential/getByUserId", """{"user_id":"10001"}""", token).asJsonArray.map {
            Gson().fromJson(AESCipher.aesDecryptString(it.asJsonObject["data"].asString, token, it.asJsonObject["iv"].asString), PassengerInfo::class.java)
        }.associateBy { it.realname }
        // The pass holder keeps CHN and 中国大陆 as the country, and 中国香港 appears only as issue_area.
        assertEquals(listOf("CHN", "中国大陆", "中国香港"), saved.getValue("王五").run { listOf(country_code, country, issue_area) })
        // The ID-card holder keeps CHN, not the Japan picked earlier.
        assertEquals(listOf("CHN", "中国大陆"), saved.getValue("赵六").run { listOf(country_code, country) })
    }

    /** Covered rows are blurred on a software layer (a hardware layer draws no blur); lifting the cover clears the blur from them. */
    @Test
    fun coveredFlightRowsBlurInSoftware_andUncoveredRowsAreClear() {
        logIn("10001")
        val trip = Robolectric.buildActivity(SharedTripActivity::class.java).setup().get()
        val rv = trip.findViewById<RecyclerView>(R.id.flight_rv)
        // Waits for both the visible cover and loaded rows, so the first row is bound while
        // covered.
        settleUntil { trip.findViewById<View>(R.id.cover_group).visibility == View.VISIBLE && (rv.adapter as FlightListAdapter?)?.data?.isNotEmpty() == true }
        val city = row(rv, 0).findViewById<TextView>(R.id.dpt_city)
        // A covered row's text is drawn on a software layer with a mask filter set on its paint.
        assertEquals(View.LAYER_TYPE_SOFTWARE, city.layerType)
        assertNotNull(city.paint.maskFilter)
        (rv.adapter as FlightListAdapter).setCover(false)
        val shown = row(rv, 0).findViewById<TextView>(R.id.dpt_city)
        assertEquals(View.LAYER_TYPE_NONE, shown.layerType)
        assertNull(shown.paint.maskFilter)
    }
}
