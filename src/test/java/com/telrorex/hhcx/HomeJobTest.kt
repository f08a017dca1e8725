/*
 * Drives the home screen and the charter flow end to end against a running backend. The expected
 * values are not fixed in the test. They are read back from the backend with backendResult, using
 * the same paths and JSON bodies, so each assertion compares a screen with whatever data the
 * backend holds. The AppHarness helpers carry the steps: openHome, settleUntil, row, next, pickFor
 * and logIn. Because results arrive asynchronously, each check on the screen follows a settleUntil
 * on a condition. Started activities are then read from Robolectric's shadow queue in the order
 * they were launched.
 */
package com.telrorex.hhcx

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.telrorex.hhcx.activity.common.DateSelectActivity
import com.telrorex.hhcx.activity.flight.AirplaneDetailActivity
import com.telrorex.hhcx.activity.flight.AirplaneTradeActivity
import com.telrorex.hhcx.activity.flight.CharterAirplaneActivity
import com.telrorex.hhcx.activity.flight.CharterHomeActivity
import com.telrorex.hhcx.activity.flight.FlightCityPickActivity
import com.telrorex.hhcx.activity.flight.FlightOrderDetailActivity
import com.telrorex.hhcx.activity.flight.FlightReserveActivity
import com.telrorex.hhcx.activity.flight.OrderSuccessActivity
import com.telrorex.hhcx.activity.flight.SelectAirplaneTypeActivity
import com.telrorex.hhcx.activity.flight.SharedAirplaneActivity
import com.telrorex.hhcx.activity.good.FashionTripActivity
import com.telrorex.hhcx.activity.good.ThemeTripActivity
import com.telrorex.hhcx.activity.login.LoginActivity
import com.telrorex.hhcx.adapter.VpAdapter
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.backend.Backend
import com.telrorex.hhcx.adapter.flight.AirplaneReserveAdapter
import com.telrorex.hhcx.adapter.flight.AirportHotAdapter
import com.telrorex.hhcx.adapter.flight.AirplaneTradeAdapter
import com.telrorex.hhcx.adapter.flight.AirportSearchAdapter
import com.telrorex.hhcx.adapter.flight.FlightListAdapter
import com.telrorex.hhcx.adapter.home.AmazingTripAdapter
import com.telrorex.hhcx.fragment.flight.AirportCityFragment
import com.telrorex.hhcx.model.flight.FlightInfo
import com.telrorex.hhcx.utils.StringUtils
import com.tencent.mmkv.MMKV
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HomeJobTest : AppHarness() {

    /**
     * Reads the list under "data" for any path containing "goods" and under "records" for every
     * other path, and returns each element's key as a string. For example, /api/goods/search with
     * "goods_id" gives data[*].goods_id, and /api/flight/list with "flight_id" gives
     * records[*].flight_id.
     */
    private fun ids(path: String, json: String, key: String) =
        backendResult(path, json).asJsonObject[if (path.contains("goods")) "data" else "records"].asJsonArray.map { it.asJsonObject[key].asString }

    /**
     * first throws if no AirportCityFragment has the argument type "0", so the picker must have
     * built that fragment before this is called.
     */
    private fun domestic(pick: FlightCityPickActivity) =
        pick.supportFragmentManager.fragments.filterIsInstance<AirportCityFragment>().first { it.arguments?.getString("type") == "0" }

    private fun tapHot(pick: FlightCityPickActivity, city: String) {
        val hot = domestic(pick).requireView().findViewById<RecyclerView>(R.id.hot_rv)
        // The hot list's adapter only exists once the picker has loaded, so the lookup below would
        // fail on a null adapter without this condition.
        settleUntil { hot.adapter != null }
        // The row is found by city name, not by a fixed position. If no hot city matches,
        // indexOfFirst gives -1.
        row(hot, (hot.adapter as AirportHotAdapter).data.indexOfFirst { it.city == city }).performClick()
    }

    @Test
    fun homeShowsBannersFlightsTripsAndAircraft_andPullReloads() {
        val main = openHome()
        // both banner places show the backend's banners of their location
        val top = main.findViewById<Banner<*, *>>(R.id.top_banner)
        val card = main.findViewById<Banner<*, *>>(R.id.card_banner)
        settleUntil { top.adapter != null && card.adapter != null }
        // Location "1" is paired with the top banner and "2" with the card banner; both lists come
        // from the "records" of /api/banner/list.
        for ((banner, location) in listOf(top to "1", card to "2")) {
            val paths = ids("/api/banner/list", """{"location":"$location"}""", "file_path")
            // realCount limits the comparison to the real banner items, so each index is compared
            // with exactly one backend record, in the backend's order.
            assertEquals(paths, (0 until banner.realCount).map { (banner.adapter.getData(it) as com.telrorex.hhcx.model.home.BannerInfo).file_path })
        }

        // each departure-city tab shows that city's flights (two while the member cover shows)
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        val flights = main.findViewById<RecyclerView>(R.id.flight_rv)
        // Both parts are needed: the tabs must exist before tab 2 can be selected, and the first
        // flight list must be loaded before it is compared.
        settleUntil { tabs.tabCount > 1 && (flights.adapter as FlightListAdapter).data.isNotEmpty() }
        // The first list shown is today's recommended flights, limited to size 2 as in the comment
        // above.
        val today = ids("/api/flight/list", """{"page":1,"size":2,"today_special":"1"}""", "flight_id")
        assertEquals(today, (flights.adapter as FlightListAdapter).data.map { it.flight_id })
        // The test pairs tab 2 with departureCity[1], so the tab positions are offset by one from
        // the backend's city list.
        tabs.getTabAt(2)!!.select()
        val city = backendResult("/api/flight/departureCity").asJsonArray[1].asString
        val cityFlights = ids("/api/flight/list", """{"departure_airport_city":"$city","page":1,"size":2}""", "flight_id")
        // This guards the wait below: if the city's flights were empty or equal to today's, the
        // condition could pass before the tab switch had any effect.
        assertTrue(cityFlights.isNotEmpty() && cityFlights != today)
        settleUntil { (flights.adapter as FlightListAdapter).data.map { it.flight_id } == cityFlights }

        // the text switcher reads today's first flight and opens it
        val first = backendResult("/api/flight/list", """{"page":1,"size":2,"today_special":"1"}""")
            .asJsonObject["records"].asJsonArray[0].asJsonObject
        val switcher = main.findViewById<TextSwitcher>(R.id.switcher_text)
        // Only the end of the line is checked here: "departure-destination model". The text before
        // it is checked exactly in the pull-to-refresh test.
        assertTrue((switcher.currentView as TextView).text.endsWith(
            "${first["departure_airport_city"].asString}-${first["destination_airport_city"].asString} ${first["model"].asString}"))
        switcher.performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so each launch can be
        // read only once.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(SharedAirplaneActivity::class.java.name, opened.component!!.className)
        assertEquals(first["flight_id"].asString, opened.getParcelableExtra<FlightInfo>("m_data")!!.flight_id)

        // amazing trips: the recommended type-3 goods and a "more" cell opening the paged list
        val amazing = main.findViewById<RecyclerView>(R.id.amazing_rv)
        settleUntil { amazing.adapter != null }
        val amazingAdapter = amazing.adapter as AmazingTripAdapter
        // dropLast(1) leaves out the trailing "more" cell. The remaining cells must match page 1
        // of the recommended type-3 goods, size 3, in order.
        assertEquals(ids("/api/goods/search", """{"page":1,"size":3,"type":"3","is_recommend":"1"}""", "goods_id"),
            amazingAdapter.data.dropLast(1).map { it.goods_id })
        row(amazing, amazingAdapter.data.size - 1).performClick()
        val fashion = next<FashionTripActivity>(main)
        val fashionList = fashion.findViewById<RecyclerView>(R.id.recycle_view).adapter as AmazingTripAdapter
        settleUntil { fashionList.data.isNotEmpty() }
        // The list opened from "more" is compared with the type-3 search without is_recommend, at
        // size 20.
        assertEquals(ids("/api/goods/search", """{"page":1,"size":20,"type":"3"}""", "goods_id"), fashionList.data.map { it.goods_id })

        // theme flights open the pager over all type-4 goods
        val theme = main.findViewById<RecyclerView>(R.id.theme_rv)
        settleUntil { theme.adapter != null }
        row(theme, 0).performClick()
        val themeTrip = next<ThemeTripActivity>(main)
        // Only the number of pages is checked against the number of type-4 goods, not their order
        // or content.
        assertEquals(ids("/api/goods/search", """{"page":1,"size":20,"type":"4"}""", "goods_id").size,
            themeTrip.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount)

        // the aircraft-for-sale pager opens the aircraft shown
        val pager = main.findViewById<ViewPager>(R.id.airplane_vp)
        settleUntil { pager.adapter != null }
        // getItem returns the fragment of the current page. Its view is created later, so the
        // click waits for page.view.
        val page = (pager.adapter as VpAdapter).getItem(pager.currentItem)
        settleUntil { page.view != null }
        page.requireView().performClick()
        // The test expects the current page to be the first aircraft in getSale.
        val forSale = backendResult("/api/aircraft/getSale").asJsonArray[0].asJsonObject
        assertEquals(forSale["model"].asString, next<AirplaneDetailActivity>(main).findViewById<TextView>(R.id.airplane_model).text.toString())

        // pulling down loads the page again
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.refresh)
        // The old adapter is kept so the reload can be told apart by identity: the wait below
        // needs a new adapter instance, not just equal data.
        val oldTopAdapter = top.adapter
        refresh.isRefreshing = true
        // setRefreshing(true) does not notify the listener in SwipeRefreshLayout, so the private
        // mListener is read by reflection and onRefresh is called directly.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        settleUntil { !refresh.isRefreshing && top.adapter !== oldTopAdapter }
    }

    @Test
    fun theHomeOutlivesARotationAfterItsAircraftPagerIsBuilt() {
        // Writes is_first = false into the kv_config store before MainActivity is built.
        MMKV.mmkvWithID("kv_config").encode("is_first", false)
        // The activity is built with a controller rather than openHome, so that recreate() can be
        // called on the same controller.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settleUntil { controller.get().findViewById<ViewPager?>(R.id.airplane_vp)?.adapter != null }
        // recreate() replaces the activity instance. The pager is looked up again on
        // controller.get() because the old view no longer belongs to the screen.
        controller.recreate()
        // the aircraft pages show in the home's pager again, and none is left over in the activity
        val pager = controller.get().findViewById<ViewPager>(R.id.airplane_vp)
        settleUntil { pager.adapter != null && pager.childCount > 0 }
        // supportFragmentManager.fragments lists only fragments added directly to the activity;
        // pages held by a child manager of the home's fragments do not appear here.
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is com.telrorex.hhcx.fragment.AirplaneVpFragment })
    }

    @Test
    fun aPullThatBringsOtherRecommendedFlightsShowsThemOnTheSwitcher_andATapOpensTheOneShown() {
        val main = openHome()
        val switcher = main.findViewById<TextSwitcher>(R.id.switcher_text)
        val today = """{"page":1,"size":2,"today_special":"1"}"""
        settleUntil { (switcher.currentView as TextView).text.isNotEmpty() }
        // the backend restarts with the first of today's flights no longer recommended
        val data = java.nio.file.Files.createTempDirectory("data").toFile()
        Backend.DEFAULT_DATA_DIR.toFile().copyRecursively(data, overwrite = true)
        // The dropped id is read before the restart, while the flight is still first among today's
        // recommended flights.
        val dropped = ids("/api/flight/list", today, "flight_id")[0]
        val flights = com.google.gson.JsonParser.parseString(java.io.File(data, "flights.json").readText()).asJsonArray
        // first throws if the id is not found in flights.json; only that flight's today_special is
        // set to "0".
        flights.map { it.asJsonObject }.first { it["flight_id"].asString == dropped }.addProperty("today_special", "0")
        java.io.File(data, "flights.json").writeText(flights.toString())
        restartBackend(data.toPath())

        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.refresh)
        // Unlike the first test, isRefreshing is not set here; onRefresh is called directly
        // through the reflected listener.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        // This is read after the restart, so it is the new first recommended flight, not the
        // dropped one.
        val first = backendResult("/api/flight/list", today).asJsonObject["records"].asJsonArray[0].asJsonObject
        fun s(key: String) = first[key].asString
        // A departure_time of the form "<day> <time>" gives only the part before the first space
        // as the date. The two times are formatted with StringUtils.getTime, then come the cities
        // and the model.
        val line = "${s("departure_time").split(" ")[0]} ${StringUtils.getTime(s("departure_time"))}-${StringUtils.getTime(s("destination_time"))} " +
            "${s("departure_airport_city")}-${s("destination_airport_city")} ${s("model")}"
        // The match is exact this time, so an outdated switcher line, or a reload that kept the
        // dropped flight, fails the wait.
        settleUntil { (switcher.currentView as TextView).text.toString() == line }
        switcher.performClick()
        assertEquals(s("flight_id"), shadowOf(main).nextStartedActivity.getParcelableExtra<FlightInfo>("m_data")!!.flight_id)
    }

    @Test
    fun aircraftForSaleListsShowsDetailAndDialsAfterLogin() {
        val main = openHome()
        // The trade entry is tapped only after the aircraft pager has an adapter.
        settleUntil { main.findViewById<ViewPager>(R.id.airplane_vp).adapter != null }
        main.findViewById<View>(R.id.airplane_trade_view).performClick()
        val trade = next<AirplaneTradeActivity>(main)
        val list = trade.findViewById<RecyclerView>(R.id.recycle_view)
        val forSale = backendResult("/api/aircraft/getSale").asJsonArray.map { it.asJsonObject }
        // The trade list must hold every getSale aircraft, in the backend's order.
        assertEquals(forSale.map { it["aircraft_id"].asString }, (list.adapter as AirplaneTradeAdapter).data.map { it.aircraft_id })

        // Row 1 is compared with forSale[1], so the list and the backend array must share the same
        // positions.
        row(list, 1).performClick()
        val detail = next<AirplaneDetailActivity>(trade)
        val plane = forSale[1]
        assertEquals(plane["model"].asString, detail.findViewById<TextView>(R.id.airplane_model).text.toString())
        assertEquals(plane["brand_story"].asString, detail.findViewById<TextView>(R.id.story).text.toString())
        // the cruise speed reads in Mach, as the screen labels it
        assertEquals("${plane["speed"].asString}mach", text(detail, R.id.speed))
        // This is a check on the backend data: a closed range, so 0.7 and 0.95 themselves pass.
        assertTrue(plane["speed"].asDouble in 0.7..0.95)
        // The expected price is built the same way for the sale price here and for the charter
        // price later: formatPrice with the same divisor, followed by "万".
        assertEquals(StringUtils.formatPrice(plane["sale_price"].asDouble, 1000000) + "万",
            detail.findViewById<TextView>(R.id.price).text.toString())

        // reserving asks for a login first, then dials
        detail.findViewById<View>(R.id.reserve).performClick()
        // The first tap without a login launches LoginActivity instead of dialing.
        assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        // The login happens while the same detail screen stays open; the second tap on it must now
        // dial.
        logIn("10001")
        detail.findViewById<View>(R.id.reserve).performClick()
        val dial = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial intent carries a tel: URI with the fixed number, not a number from the
        // aircraft's data.
        assertEquals("tel:4000-000-000", dial.data.toString())
    }

    @Test
    fun charterFromSearchToTheStoredOrder() {
        // The token is kept for the order search at the end, which must see this user's orders.
        val token = logIn("10001")
        val main = openHome()
        main.findViewById<View>(R.id.tab_charter).performClick()
        val charter = next<CharterHomeActivity>(main)
        val legs = charter.findViewById<RecyclerView>(R.id.recycle_view)
        // row with one argument means a leg of this list. The two-argument row calls inside the
        // pickers still resolve to the harness version, because their argument lists differ.
        fun row(i: Int) = legs.findViewHolderForAdapterPosition(i)!!.itemView
        // findViewHolderForAdapterPosition returns null until the leg is laid out, so the !! in
        // row(i) depends on this wait.
        settleUntil { legs.findViewHolderForAdapterPosition(0) != null }

        // round trip: the departure by the type-ahead search, the arrival from the hot cities
        charter.findViewById<View>(R.id.double_trip).performClick()
        // A round trip adds a second leg at position 1; its holder must exist before its fields
        // are tapped.
        settleUntil { legs.findViewHolderForAdapterPosition(1) != null }
        // Each pickFor gets the tap that opens the picker and a block that makes the choice inside
        // it. The lowercase keyword relies on the first search result.
        pickFor<FlightCityPickActivity>(charter, { row(0).findViewById<View>(R.id.dpt_city).performClick() }) { pick ->
            pick.findViewById<EditText>(R.id.search_et).setText("pek")
            val found = pick.findViewById<RecyclerView>(R.id.search_rv)
            settleUntil { (found.adapter as AirportSearchAdapter).data.isNotEmpty() }
            row(found, 0).performClick()
        }
        // The arrival of leg 0 is chosen from the hot cities, by name, through tapHot.
        pickFor<FlightCityPickActivity>(charter, { row(0).findViewById<View>(R.id.arr_city).performClick() }) { pick ->
            tapHot(pick, "三亚")
        }
        // the way back: from the history (the search pick above) and the hot cities
        pickFor<FlightCityPickActivity>(charter, { row(1).findViewById<View>(R.id.arr_city).performClick() }) { pick ->
            val history = domestic(pick).requireView().findViewById<RecyclerView>(R.id.history_rv)
            // The history list shows only because the search pick above has already happened.
            assertEquals(View.VISIBLE, history.visibility)
            // History row 0 is the airport picked by search; the assertions below expect it to
            // show the same city as that pick.
            row(history, 0).performClick()
        }
        pickFor<FlightCityPickActivity>(charter, { row(1).findViewById<View>(R.id.dpt_city).performClick() }) { pick ->
            tapHot(pick, "三亚")
        }
        // The settleUntil waits for the last pick to reach leg 1. Then both legs are checked: the
        // search pick on leg 0 and the history pick on leg 1 must show the same city.
        settleUntil { row(1).findViewById<TextView>(R.id.dpt_city).text == "三亚" }
        assertEquals("北京", row(0).findViewById<TextView>(R.id.dpt_city).text.toString())
        assertEquals("北京", row(1).findViewById<TextView>(R.id.arr_city).text.toString())

        // the return date from the calendar: the 15th of next month
        val back = LocalDate.now().plusMonths(1).withDayOfMonth(15)
        pickFor<DateSelectActivity>(charter, { row(1).findViewById<View>(R.id.dpt_date).performClick() }) { calendar ->
            val months = calendar.findViewById<RecyclerView>(R.id.calendar_view)
            // The holder for adapter position 1 is created and bound by hand rather than laid out.
            // The test treats position 1 as next month.
            val holder = months.adapter!!.createViewHolder(months, months.adapter!!.getItemViewType(1))
            @Suppress("UNCHECKED_CAST")
            (months.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 1)
            val days = ArrayList<View>()
            // findViewsWithText matches views whose text contains "15", and first() takes the
            // earliest one in hierarchy order.
            holder.itemView.findViewsWithText(days, "15", View.FIND_VIEWS_WITH_TEXT)
            days.first().performClick()
        }

        // an aircraft type can be chosen and cleared again
        pickFor<SelectAirplaneTypeActivity>(charter, { charter.findViewById<View>(R.id.airplane_type).performClick() }) { types ->
            row(types.findViewById(R.id.recycle_view), 1).performClick()
        }
        // Row 1 of the type chooser is expected to show getLease[1], so the two lists must share
        // positions.
        val lease = backendResult("/api/aircraft/getLease").asJsonArray.map { it.asJsonObject }
        assertEquals(lease[1]["model"].asString, charter.findViewById<TextView>(R.id.airplane_type).text.toString())
        // After the type is cleared, the search is compared with a getLeasesPrice body that
        // carries no aircraft type.
        charter.findViewById<View>(R.id.clear_airplane).performClick()

        charter.findViewById<EditText>(R.id.passenger_num).setText("6")
        charter.findViewById<View>(R.id.search).performClick()
        // The search starts the offer screen only after a backend call, so the launch is peeked
        // until it appears.
        settleUntil { shadowOf(charter).peekNextStartedActivity() != null }
        val offer = next<CharterAirplaneActivity>(charter)

        // the aircraft that fit, priced for both legs; choosing another shows its price
        val use = """{"use_list":[{"departure_airport_id":"101","destination_airport_id":"105","mDate":"${LocalDate.now()}"},""" +
            """{"departure_airport_id":"105","destination_airport_id":"101","mDate":"$back"}],"seat_min_number":"6"}"""
        val priced = backendResult("/api/aircraft/getLeasesPrice", use).asJsonArray.map { it.asJsonObject }
        val chooser = offer.findViewById<RecyclerView>(R.id.airplane_rv)
        assertEquals(priced.map { it["aircraft_id"].asString }, (chooser.adapter as AirplaneReserveAdapter).data.map { it.aircraft_id })
        row(chooser, 1).performClick()
        // priced[1] matches chooser row 1, which was just tapped.
        val chosen: JsonObject = priced[1]
        assertEquals(chosen["model"].asString, offer.findViewById<TextView>(R.id.airplane_model).text.toString())
        assertEquals(StringUtils.formatPrice(chosen["use_price"].asDouble, 1000000) + "万",
            offer.findViewById<TextView>(R.id.price).text.toString())

        // the charter form, then the order the backend stored
        offer.findViewById<View>(R.id.reserve).performClick()
        val form = next<FlightReserveActivity>(offer)
        form.findViewById<EditText>(R.id.name_et).setText("张三")
        form.findViewById<EditText>(R.id.phone_et).setText("13800138000")
        form.findViewById<EditText>(R.id.message_et).setText("需要素食")
        // Tag row 1 adds its text after the message: extra_info below must be the message, a
        // comma, then that tag.
        row(form.findViewById(R.id.tag_rv), 1).performClick()
        form.findViewById<View>(R.id.submit).performClick()
        settleUntil { shadowOf(form).peekNextStartedActivity() != null }
        val success = next<OrderSuccessActivity>(form)
        // The success text is the fixed charter message, not data from the order.
        assertEquals("包机需求提交成功", success.findViewById<TextView>(R.id.success).text.toString())

        // newest first: the order just placed
        val order = backendResult("/api/order/search", """{"type":"4","status":"","page":1,"size":10}""", token)
            .asJsonObject["data"].asJsonArray.first().asJsonObject
        // Status 10 is the stored status that the detail screen later shows as its status text.
        assertEquals(10, order["status"].asInt)
        // A delta of 0.0 requires the stored price to equal the chosen aircraft's use_price
        // exactly.
        assertEquals(chosen["use_price"].asDouble, order["price"].asDouble, 0.0)
        val flight = order["flightData"].asJsonObject
        assertEquals("需要素食,有老人", flight["extra_info"].asString)
        // The segments must keep the leg order: out first, then the way back.
        assertEquals(listOf("北京-三亚", "三亚-北京"), flight["segment_list"].asJsonArray.map {
            it.asJsonObject["departure_airport"].asJsonObject["city"].asString + "-" + it.asJsonObject["destination_airport"].asJsonObject["city"].asString })
        // LocalDate.toString gives the ISO form, so take_time must be stored in that same form.
        assertEquals(back.toString(), flight["segment_list"].asJsonArray[1].asJsonObject["take_time"].asString)

        // "查看订单" shows that order
        success.findViewById<View>(R.id.view_order).performClick()
        val detail = next<FlightOrderDetailActivity>(success)
        // The detail screen loads its order asynchronously; the match on order_id shows it has
        // loaded the order just found.
        settleUntil { detail.findViewById<TextView>(R.id.order_no).text.toString() == order["order_id"].asString }
        assertEquals("待确认方案", detail.findViewById<TextView>(R.id.status).text.toString())
        assertEquals("张三", detail.findViewById<TextView>(R.id.reserve_person).text.toString())
        // One row for each leg of the round trip.
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.flight_rv).adapter!!.itemCount)
    }
}
