/*
 * Walks whole shared-flight journeys through the real screens, starting from a logged-in seeded
 * user. Each test builds its first activity, drives it with clicks, typed text and fed-back
 * activity results, and follows each newly started screen with next and back. settleUntil waits on
 * asynchronous loads, so each check of adapter data or view state comes after a wait for it.
 * Expected values are mostly read from the backend with backendResult rather than written into the
 * test. The booking test first gets a card from paidCard, and its closing checks query the backend
 * for the seat, count, card and credential changes the order made.
 */
package com.telrorex.hhcx

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.activity.card.CardDetailActivity
import com.telrorex.hhcx.activity.common.DateSelectActivity
import com.telrorex.hhcx.activity.flight.AddRequirementActivity
import com.telrorex.hhcx.activity.flight.FlightCityPickActivity
import com.telrorex.hhcx.activity.flight.FlightOrderDetailActivity
import com.telrorex.hhcx.activity.flight.FlightReserveActivity
import com.telrorex.hhcx.activity.flight.OrderSuccessActivity
import com.telrorex.hhcx.activity.flight.RequirementListActivity
import com.telrorex.hhcx.activity.flight.SelectSeatActivity
import com.telrorex.hhcx.activity.flight.SharedAirplaneActivity
import com.telrorex.hhcx.activity.flight.SharedTripActivity
import com.telrorex.hhcx.activity.passenger.AddPassengerActivity
import com.telrorex.hhcx.activity.passenger.CountryPickActivity
import com.telrorex.hhcx.activity.passenger.PassengerListActivity
import com.telrorex.hhcx.adapter.CountryAdapter
import com.telrorex.hhcx.adapter.flight.FlightListAdapter
import com.telrorex.hhcx.adapter.home.TopBannerAdapter
import com.telrorex.hhcx.model.home.BannerInfo
import com.youth.banner.Banner
import com.telrorex.hhcx.adapter.flight.RequirementListAdapter
import com.telrorex.hhcx.fragment.MyFragment
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class SharedFlightJobTest : AppHarness() {

    /**
     * Posts the given body to the flight list and keeps only the flight ids in the order returned,
     * so comparing two such lists checks order as well as membership.
     */
    private fun flightIds(json: String) = backendResult("/api/flight/list", json).asJsonObject["records"].asJsonArray
        .map { it.asJsonObject["flight_id"].asString }

    /** Without a card the shared flights show under the member cover, whose tap ends at buying a card. */
    @Test
    fun sharedFlightsShowByCityBehindTheMemberCover() {
        logIn("10001")
        val trip = Robolectric.buildActivity(SharedTripActivity::class.java).setup().get()
        val cities = backendResult("/api/flight/departureCity").asJsonArray.map { it.asString }
        val tabs = trip.findViewById<TabLayout>(R.id.tab_layout)
        // The tab count is one more than the city count because of a leading tab, whose list is
        // requested with today_special "1". City tab i then shows cities[i-1], so tab 2 below is
        // cities[1].
        settleUntil { tabs.tabCount == cities.size + 1 }
        val rv = trip.findViewById<RecyclerView>(R.id.flight_rv)
        // The safe cast keeps the check from throwing while the adapter is still unset, so the
        // wait simply retries until rows arrive.
        settleUntil { (rv.adapter as FlightListAdapter?)?.data?.isNotEmpty() == true }
        // The first tab's rows must equal page 1 (size 20) of the today_special list, in the same
        // order.
        assertEquals(flightIds("""{"page":1,"size":20,"today_special":"1"}"""), (rv.adapter as FlightListAdapter).data.map { it.flight_id })
        val banners = backendResult("/api/banner/list", """{"location":"2"}""").asJsonObject["records"].asJsonArray
        val banner = trip.findViewById<Banner<BannerInfo, TopBannerAdapter>>(R.id.card_banner)
        settleUntil { banner.adapter != null }
        // Compares the banner's entries to the location-2 banner records by file_path, index by
        // index from 0 to realCount.
        assertEquals(banners.map { it.asJsonObject["file_path"].asString }, (0 until banner.adapter.realCount).map { (banner.adapter.getRealData(it) as BannerInfo).file_path })
        // no card: the flights stay covered
        settleUntil { trip.findViewById<View>(R.id.cover_group).visibility == View.VISIBLE }
        // Checks the adapter's own cover flag as well as the overlay, so the rows and the overlay
        // agree about being covered.
        assertTrue((rv.adapter as FlightListAdapter).isShowCover)

        tabs.getTabAt(2)!!.select()
        // A city tab sends the city with today_special "0", unlike the leading tab.
        val cityFlights = flightIds("""{"departure_airport_city":"${cities[1]}","page":1,"size":20,"today_special":"0"}""")
        settleUntil { (rv.adapter as FlightListAdapter).data.map { it.flight_id } == cityFlights }
        // Besides matching ids, every row must depart from the tab's city.
        assertTrue((rv.adapter as FlightListAdapter).data.all { it.departure_airport_city == cities[1] })

        trip.findViewById<View>(R.id.cover2).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("需要先购买会员卡哦", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // peek waits without consuming the started intent, so nextStartedActivity on the next line
        // still returns it.
        settleUntil { shadowOf(trip).peekNextStartedActivity() != null }
        assertEquals(CardDetailActivity::class.java.name, shadowOf(trip).nextStartedActivity.component!!.className)
    }

    /** Behind a card bought, paid and activated (ShopJobTest drives that through the card screens), seats are booked. */
    @Test
    fun seatsAreBookedForAPassengerAndTheOrderShowsThem() {
        val token = logIn("10002")
        // The card must exist before the trip screen is built, because the cover and the reserve
        // button depend on the card state when the screen loads.
        val card = paidCard(token, "2001")
        val trip = Robolectric.buildActivity(SharedTripActivity::class.java).setup().get()
        val rv = trip.findViewById<RecyclerView>(R.id.flight_rv)
        // Waits for both the lifted cover and flight 5001 at the top, so the row tapped next is
        // that flight.
        settleUntil { (rv.adapter as FlightListAdapter?)?.run { !isShowCover && data.firstOrNull()?.flight_id == "5001" } == true }
        row(rv, 0).performClick()
        val plane = next<SharedAirplaneActivity>(trip)
        val reserve = plane.findViewById<TextView>(R.id.reserve)
        // the layout already says "预订": the answer of /api/card/permissions sets what a tap does
        settleUntil { reserve.hasOnClickListeners() }
        assertEquals("预订", reserve.text.toString())
        reserve.performClick()
        val form = next<FlightReserveActivity>(plane)
        form.findViewById<View>(R.id.add_passenger).performClick()
        val list = next<PassengerListActivity>(form)
        settleUntil { list.adapter != null }
        // The passenger row is found by name, not by a fixed index, so the seed order does not
        // matter.
        row(list.findViewById(R.id.passenger_rv), list.adapter!!.data.indexOfFirst { it.passengerInfo?.realname == "周明远" }).performClick()
        list.findViewById<View>(R.id.complete).performClick()
        settleUntil { shadowOf(list).peekNextStartedActivity() != null }
        val seats = next<SelectSeatActivity>(list)
        val layout = seats.findViewById<RelativeLayout>(R.id.layout)
        // Flight 5001's seat map is drawn as 14 seat views in the layout.
        settleUntil { layout.childCount == 14 }
        layout.getChildAt(7).performClick() // 4B, free: one passenger takes it at a tap
        seats.findViewById<View>(R.id.confirm).performClick()
        // Steps back from the seat map and then the passenger list in that order, so the picked
        // passenger and seat travel back to the reserve form.
        back(seats, list)
        back(list, form)

        // The agreement box is checked before anything else, because the form refuses to submit
        // without it.
        form.findViewById<CheckBox>(R.id.cb).isChecked = true
        form.findViewById<EditText>(R.id.name_et).setText("周明远")
        form.findViewById<EditText>(R.id.phone_et).setText("13911112222")
        // Two bags and 30 kg for one passenger stay within the form's limits of 3 bags and 40 kg
        // per person.
        form.findViewById<EditText>(R.id.luggage_et).setText("2")
        form.findViewById<EditText>(R.id.weight_et).setText("30")
        tap(form.findViewById(R.id.submit))
        settleUntil { shadowOf(form).peekNextStartedActivity() != null }
        val success = next<OrderSuccessActivity>(form)
        // A successful order closes both the form and the airplane screen, leaving the success
        // screen on top.
        assertTrue(form.isFinishing && plane.isFinishing)
        success.findViewById<View>(R.id.view_order).performClick()
        val detail = next<FlightOrderDetailActivity>(success)
        settleUntil { detail.findViewById<TextView>(R.id.status).text.toString() == "预约成功" }
        val booked = row(detail.findViewById(R.id.passenger_rv), 0)
        assertEquals(listOf("周明远", "110105198503120047", "座位号：4B"),
            listOf(R.id.name, R.id.id_no, R.id.seat_no).map { booked.findViewById<TextView>(it).text.toString() })

        // the seat is taken, one seat fewer remains, the card gave one of its times, and the passenger cannot book it again
        val seatMap = backendResult("/api/flight/selectSeatData", """{"flight_id":"5001"}""", token).asJsonObject["seats"].asJsonArray
        // A taken seat reads seat_status "2", while the untouched 4B in the refused-order test
        // reads "0".
        assertEquals("2", seatMap.first { it.asJsonObject["name"].asString == "4B" }.asJsonObject["seat_status"].asString)
        val left = backendResult("/api/flight/list", """{"page":1,"size":1,"today_special":"1"}""").asJsonObject["records"].asJsonArray[0]
        assertEquals(6, left.asJsonObject["remainder_num"].asInt) // 7 before
        // Finds this test's card by card_id among the user's cards and expects one use recorded on
        // it.
        assertEquals("1", backendResult("/api/card/getByUserId", token = token).asJsonArray.map { it.asJsonObject }
            .first { it["card_id"] == card["card_id"] }["used_times"].asString)
        val again = backendResult("/api/user/credential/getByUserId", """{"user_id":"10002","flight_id":"5001"}""", token).asJsonArray
        // Credential 7001 is the passenger just booked. canOrder false means that passenger cannot
        // book flight 5001 again.
        assertEquals(listOf(false), again.map { it.asJsonObject }.filter { it["user_credentials_id"].asString == "7001" }.map { it["canOrder"].asBoolean })
    }

    @Test
    fun demandsArePostedAndListedNewestFirst() {
        logIn("10001")
        val trip = Robolectric.buildActivity(SharedTripActivity::class.java).setup().get()
        trip.findViewById<View>(R.id.add_requirement).performClick()
        val add = next<AddRequirementActivity>(trip)
        // LocalDate.toString gives an ISO yyyy-MM-dd string, the same form the list later shows as
        // take_time.
        val day = LocalDate.now().plusDays(3).toString()
        // the city picker (the charter's airport search) answers "city=airport_id"; the calendar a day
        for ((view, answer) in listOf(R.id.dpt_city to "北京=101", R.id.arr_city to "三亚=105")) {
            add.findViewById<View>(view).performClick()
            val pick = shadowOf(add).nextStartedActivity
            assertEquals(FlightCityPickActivity::class.java.name, pick.component!!.className)
            // receiveResult hands the answer back as if the picker had returned it, so the picker
            // screen itself is never run.
            shadowOf(add).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("m_city", answer))
        }
        add.findViewById<View>(R.id.dpt_date).performClick()
        val calendar = shadowOf(add).nextStartedActivity
        assertEquals(DateSelectActivity::class.java.name, calendar.component!!.className)
        shadowOf(add).receiveResult(calendar, Activity.RESULT_OK, Intent().putExtra("m_date", day))
        add.findViewById<View>(R.id.submit).performClick()
        settleUntil { ShadowToast.getTextOfLatestToast() == "提交成功" }
        // Consumes the screen started by the first submit, so the later peek only sees what the
        // second submit starts.
        shadowOf(add).nextStartedActivity

        // a second demand, the cities swapped
        idle(1500)
        // Swaps the cities already on the form, so the second demand needs no new pick or date.
        add.findViewById<View>(R.id.exchange).performClick()
        add.findViewById<View>(R.id.submit).performClick()
        settleUntil { shadowOf(add).peekNextStartedActivity() != null }
        val list = next<RequirementListActivity>(add)
        val adapter = list.findViewById<RecyclerView>(R.id.recycle_view).adapter as RequirementListAdapter
        settleUntil { adapter.data.size == 2 }
        // Newest first: the swapped demand, posted last, heads the list.
        assertEquals(listOf("三亚" to "北京", "北京" to "三亚"), adapter.data.map { it.departure_city to it.destination_city })
        assertEquals(listOf(day, day), adapter.data.map { it.take_time })
    }

    @Test
    fun passengerIsAddedViewedAndDeleted() {
        logIn("10001")
        // A dialog fragment tagged "first" is shown over the main screen and is dismissed by its
        // positive button before the tabs are reached.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (main.supportFragmentManager.findFragmentByTag("first") as DialogFragment).requireView()
            .findViewById<View>(R.id.positive_btn).performClick()
        main.findViewById<RadioButton>(R.id.home_rb4).performClick()
        var my: MyFragment? = null
        // The fragment is looked up on each retry until one is attached with its view created, and
        // is kept in my for the next step.
        settleUntil { my = main.supportFragmentManager.fragments.firstOrNull { it is MyFragment && it.view != null } as MyFragment?; my != null }
        my!!.requireView().findViewById<View>(R.id.my_passenger).performClick()
        val list = next<PassengerListActivity>(main)
        assertEquals("我的乘机人", list.findViewById<TextView>(R.id.title_tv).text.toString())
        settleUntil { list.adapter != null }
        assertEquals(0, list.adapter!!.data.size) // the seeded passengers are another user's

        list.findViewById<View>(R.id.add_passenger).performClick()
        val add = next<AddPassengerActivity>(list)
        add.findViewById<View>(R.id.paper).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1) // 护照
        add.findViewById<EditText>(R.id.name).setText("李青")
        add.findViewById<EditText>(R.id.type1_1).setText("EA1234567")
        // DatePickerDialog months are zero-based, so month 4 here is saved as 2032-05-20.
        pickDate(add, R.id.type1_2, 2032, 4, 20)
        pickDate(add, R.id.type1_3, 2022, 4, 21)
        add.findViewById<View>(R.id.type1_4).performClick()
        val country = next<CountryPickActivity>(add)
        val countries = country.findViewById<RecyclerView>(R.id.recycle_view)
        // The full list holds 20 countries, and typing "jp" narrows it to the single match.
        settleUntil { (countries.adapter as CountryAdapter?)?.data?.size == 20 }
        country.findViewById<EditText>(R.id.search_et).setText("jp")
        settleUntil { (countries.adapter as CountryAdapter).data.map { it.chinese_name } == listOf("日本") }
        row(countries, 0).performClick()
        back(country, add)
        // The picked country shows as its Chinese name and three-letter code, joined by a carriage
        // return.
        assertEquals("日本\rJPN", add.findViewById<TextView>(R.id.type1_4).text.toString())
        add.findViewById<EditText>(R.id.phone_et).setText("13612345678")
        idle(1500)
        add.findViewById<View>(R.id.complete).performClick()
        settleUntil { add.isFinishing }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        back(add, list)

        settleUntil { list.adapter!!.data.size == 1 }
        val shown = list.adapter!!.data[0].passengerInfo!!
        // Type "2" is the passport chosen from the paper list, and both dates carry the zero-based
        // month shift noted at pickDate.
        assertEquals(listOf("2", "李青", "EA1234567", "JPN", "日本", "2032-05-20", "2022-05-21", "13612345678"),
            listOf(shown.type, shown.realname, shown.id_number, shown.country_code, shown.country, shown.valid_date, shown.issue_date, shown.contact))
        row(list.findViewById(R.id.passenger_rv), 0).performClick()
        // Tapping a saved passenger reopens the same form in view mode: fields filled, complete
        // hidden, delete offered.
        val view = next<AddPassengerActivity>(list)
        assertEquals("我的乘机人", view.findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals("EA1234567", view.findViewById<EditText>(R.id.type1_1).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.complete).visibility)
        view.findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { view.isFinishing }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        back(view, list)
        // After the confirmed delete the list reloads empty.
        settleUntil { list.adapter!!.data.isEmpty() }
    }

    /**
     * Opens the date field's picker, sets the date and confirms it. The month is passed to
     * DatePickerDialog unchanged, so it is zero-based.
     */
    private fun pickDate(activity: Activity, field: Int, year: Int, month: Int, day: Int) {
        activity.findViewById<View>(field).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(year, month, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
}
