/*
 * Checks the rules the home and charter screens enforce: where each banner's open_way leads, the
 * member gates for a user without a card, the checks on the charter search, and the checks on the
 * charter form. Some screens are built directly with Robolectric from hand-made intents, so a rule
 * can be tested without the whole flow. Failures are read from the latest toast or alert dialog,
 * and launches from the shadow's queue of started activities.
 */
package com.telrorex.hhcx

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.telrorex.hhcx.activity.card.CardDetailActivity
import com.telrorex.hhcx.activity.common.ArticleDetailActivity
import com.telrorex.hhcx.activity.common.CommonWebViewActivity
import com.telrorex.hhcx.activity.flight.CharterAirplaneActivity
import com.telrorex.hhcx.activity.flight.CharterHomeActivity
import com.telrorex.hhcx.activity.flight.FlightCityPickActivity
import com.telrorex.hhcx.activity.flight.FlightReserveActivity
import com.telrorex.hhcx.activity.good.GoodDetailActivity
import com.telrorex.hhcx.activity.login.LoginActivity
import com.telrorex.hhcx.adapter.flight.AirportSearchAdapter
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.model.flight.MySegment
import com.telrorex.hhcx.model.flight.SearchCharterParameter
import com.tencent.mmkv.MMKV
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeRulesTest : AppHarness() {

    /** Taps banner [index] (its real position) as the banner shows it. */
    private fun tapBanner(banner: Banner<*, *>, index: Int) {
        @Suppress("UNCHECKED_CAST")
        val adapter = banner.adapter as com.youth.banner.adapter.BannerAdapter<Any, RecyclerView.ViewHolder>
        // The holder's parent is the ViewPager2's inner RecyclerView, its first child. The holder
        // is bound by hand and never attached.
        val holder = adapter.onCreateViewHolder(banner.viewPager2.getChildAt(0) as RecyclerView, 0)
        // A looping banner has more adapter positions than real items, so several positions can
        // map to one index; first takes the lowest of them.
        adapter.onBindViewHolder(holder, (0 until adapter.itemCount).first { adapter.getRealPosition(it) == index })
        holder.itemView.performClick()
    }

    @Test
    fun eachBannerOpensTheScreenOfItsOpenWay() {
        val main = openHome()
        val top = main.findViewById<Banner<*, *>>(R.id.top_banner)
        val card = main.findViewById<Banner<*, *>>(R.id.card_banner)
        settleUntil { top.adapter != null && card.adapter != null }
        // Each banner record is kept with the Banner that shows it and its index within that
        // location's list, so that tapBanner can find it.
        val banners = listOf("1", "2").flatMap { location ->
            backendResult("/api/banner/list", """{"location":"$location"}""").asJsonObject["records"].asJsonArray
                .mapIndexed { i, b -> Triple(if (location == "1") top else card, i, b.asJsonObject) }
        }
        // associate keys by open_way, so when two banners share a way, only the last one tapped is
        // kept and checked.
        val opened = banners.associate { (banner, i, b) ->
            tapBanner(banner, i)
            b["open_way"].asString to (shadowOf(main).nextStartedActivity to b)
        }
        // Exactly ways 1 to 4 must have appeared across both locations.
        assertEquals(setOf("1", "2", "3", "4"), opened.keys)
        // Ways 1 to 3 pass the banner's source_id as the string extra m_data; way 4 below passes
        // the link as "url" instead.
        for ((way, screen, key) in listOf(Triple("1", ArticleDetailActivity::class.java, "m_data"),
                Triple("2", GoodDetailActivity::class.java, "m_data"), Triple("3", CardDetailActivity::class.java, "m_data"))) {
            val (intent, banner) = opened.getValue(way)
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(banner["source_id"].asString, intent.getStringExtra(key))
        }
        val (web, webBanner) = opened.getValue("4")
        assertEquals(CommonWebViewActivity::class.java.name, web.component!!.className)
        assertEquals(webBanner["link"].asString, web.getStringExtra("url"))

        // an article banner shows the article the backend holds for it
        val article = Robolectric.buildActivity(ArticleDetailActivity::class.java, opened.getValue("1").first).setup().get()
        // The expected article is looked up with banner_article_id set to that banner's source_id.
        val expected = backendResult("/api/banner/getArticleById", """{"banner_article_id":"${opened.getValue("1").second["source_id"].asString}"}""")
        settleUntil { article.findViewById<TextView>(R.id.title_tv).text.isNotEmpty() }
        assertEquals(expected.asJsonObject["title"].asString, article.findViewById<TextView>(R.id.title_tv).text.toString())
    }

    @Test
    fun memberGatesAskForALoginThenOfferTheDefaultCardAndKeepTheCover() {
        val guest = openHome()
        guest.findViewById<View>(R.id.tab_shared).performClick()
        // A guest's tap on the shared tab launches LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)

        // a user without a card: the flights stay covered, and each gate offers the start's default card
        val defaultCard = backendResult("/api/public/init", """{"platform":"android","currentVersion":"2.2.0"}""")
            .asJsonObject["default_card_id"].asString
        MMKV.mmkvWithID("kv_config").encode("card_id", defaultCard) // as the start leaves it
        logIn("10001")
        val main = openHome()
        // Tabs appearing is used as the sign that the home has loaded before the cover is checked.
        settleUntil { main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).tabCount > 0 }
        assertEquals(View.VISIBLE, main.findViewById<Group>(R.id.cover_group).visibility)
        // Each of the three gates must show the same dialog, and its positive button must open
        // CardDetailActivity with the default card id.
        for (gate in listOf(R.id.tab_shared, R.id.view_more, R.id.cover1)) {
            main.findViewById<View>(gate).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals("需要先购买会员卡哦", shadowOf(dialog).message.toString())
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Idling runs anything the button click posted to the main looper before the started
            // intent is read.
            shadowOf(Looper.getMainLooper()).idle()
            val toCard = shadowOf(main).nextStartedActivity
            assertEquals(CardDetailActivity::class.java.name, toCard.component!!.className)
            assertEquals(defaultCard, toCard.getStringExtra("m_data"))
        }
    }

    /**
     * side 0 taps the departure field; any other value taps the arrival field.
     */
    private fun pickAirport(charter: CharterHomeActivity, row: Int, side: Int, choose: (FlightCityPickActivity) -> Unit) =
        pickFor(charter, {
            val legs = charter.findViewById<RecyclerView>(R.id.recycle_view)
            // The holder for row may not be laid out yet, for example right after a leg is added,
            // so it is waited for before the tap.
            settleUntil { legs.findViewHolderForAdapterPosition(row) != null }
            legs.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(if (side == 0) R.id.dpt_city else R.id.arr_city).performClick()
        }, choose)

    /**
     * Searches with keyword and takes the first result; the tests depend on the backend's result
     * order.
     */
    private fun pickAirport(charter: CharterHomeActivity, row: Int, side: Int, keyword: String) =
        pickAirport(charter, row, side) { pick ->
            pick.findViewById<EditText>(R.id.search_et).setText(keyword)
            val found = pick.findViewById<RecyclerView>(R.id.search_rv)
            settleUntil { (found.adapter as AirportSearchAdapter).data.isNotEmpty() }
            row(found, 0).performClick()
        }

    private fun searchToast(charter: CharterHomeActivity): String {
        // Resetting clears the last toast, so a stale toast from an earlier search cannot satisfy
        // the wait.
        ShadowToast.reset()
        charter.findViewById<View>(R.id.search).performClick()
        settleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun charterSearchChecksCitiesSegmentsAndPassengers() {
        // The activity is built directly, with no login and no home screen.
        val charter = Robolectric.buildActivity(CharterHomeActivity::class.java).setup().get()
        assertEquals("请选择出发到达地", searchToast(charter))
        pickAirport(charter, 0, 0, "PEK")
        // The test expects the first result for 首都 to be the same airport as for PEK, which
        // triggers the check for equal cities.
        pickAirport(charter, 0, 1, "首都")
        assertEquals("出发到达地不能相同", searchToast(charter))
        // Picking again on the same side replaces the arrival, so only the passenger check is
        // left.
        pickAirport(charter, 0, 1, "SYX")
        assertEquals("请填写出行人数", searchToast(charter))

        // a round trip needs its way back too; added legs can be removed again
        charter.findViewById<EditText>(R.id.passenger_num).setText("4")
        // A round trip adds an empty return leg, so the search falls back to the prompt to choose
        // cities.
        charter.findViewById<View>(R.id.double_trip).performClick()
        assertEquals("请选择出发到达地", searchToast(charter))
        val legs = charter.findViewById<RecyclerView>(R.id.recycle_view)
        // The added leg appears at position 2 with a visible remove button; removing it brings the
        // count back to 2.
        charter.findViewById<View>(R.id.add_trip).performClick()
        settleUntil { legs.findViewHolderForAdapterPosition(2) != null }
        assertEquals(View.VISIBLE, legs.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.remove_trip).visibility)
        legs.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.remove_trip).performClick()
        assertEquals(2, legs.adapter!!.itemCount)
        // None of the failed searches above may have launched an activity.
        assertNull(shadowOf(charter).peekNextStartedActivity())
    }

    @Test
    fun searchesWithoutResultSaySoAndOpenNothing() {
        val charter = Robolectric.buildActivity(CharterHomeActivity::class.java).setup().get()
        pickAirport(charter, 0, 0) { pick ->
            // an airport search that matches nothing says so
            pick.findViewById<EditText>(R.id.search_et).setText("火星")
            // An empty search hides the result list and shows no_result_tv instead.
            settleUntil { pick.findViewById<View>(R.id.no_result_tv).visibility == View.VISIBLE }
            assertEquals(View.GONE, pick.findViewById<View>(R.id.search_rv).visibility)
            // The picker is finished without a choice, so leg 0 keeps no departure.
            pick.finish()
        }
        pickAirport(charter, 0, 0, "CTU")
        pickAirport(charter, 0, 1, "HGH")
        // no aircraft has that many seats: the backend's message, and no offer screen
        charter.findViewById<EditText>(R.id.passenger_num).setText("30")
        assertEquals("没有符合条件的飞机，请修改出行人数或机型", searchToast(charter))
        assertNull(shadowOf(charter).peekNextStartedActivity())
    }

    @Test
    fun charterFormChecksNamePhoneAndMessageLength() {
        logIn("10001")
        // Plane and search are built by hand and passed as m_data and m_date, with m_from
        // "charter", so the form can be tested without a search.
        val plane = AirplaneInfo(aircraft_id = "302", model = "庞巴迪挑战者650", use_price = 19675700.0)
        val search = SearchCharterParameter(arrayListOf(MySegment("101", "105", java.time.LocalDate.now().toString(), "北京", "三亚")), "4", "")
        val form = Robolectric.buildActivity(FlightReserveActivity::class.java, Intent().putExtra("m_from", "charter")
            .putExtra("m_data", plane).putExtra("m_date", search)).setup().get()
        fun submit(name: String, phone: String): String? {
            form.findViewById<EditText>(R.id.name_et).setText(name)
            form.findViewById<EditText>(R.id.phone_et).setText(phone)
            ShadowToast.reset()
            // Each submit first advances the main looper clock by 1100 ms, so consecutive submits
            // are more than a second apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
            form.findViewById<View>(R.id.submit).performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals(form.getString(R.string.please_input_name), submit("", "13800138000"))
        // A name with a digit fails the character rule.
        assertEquals("姓名须是汉字或字母", submit("张3", "13800138000"))
        assertEquals(form.getString(R.string.please_input_phone), submit("张三", ""))
        // "1380013800" has 10 digits, one fewer than the valid number used in the other calls.
        assertEquals("请输入正确的手机号", submit("张三", "1380013800"))

        val message = form.findViewById<EditText>(R.id.message_et)
        // Typing 120 characters leaves 100, and the counter shows the limit reached.
        message.setText("很".repeat(120))
        assertEquals(100, message.text.length)
        assertEquals("100/100", form.findViewById<TextView>(R.id.word_num).text.toString())
    }

    /** An aircraft without pictures is offered in the charter chooser like the others, and can be chosen. */
    @Test
    fun anAircraftWithoutPicturesCanBeChosen() {
        val plane = AirplaneInfo(aircraft_id = "302", model = "庞巴迪挑战者650", use_price = 19675700.0, pics = arrayListOf("aircraft/302.png"))
        // copy keeps the price and changes the id, the model and pics, so the second aircraft
        // differs only in having an empty pics list.
        val bare = plane.copy(aircraft_id = "303", model = "湾流G550", pics = arrayListOf())
        val search = SearchCharterParameter(arrayListOf(MySegment("101", "105", java.time.LocalDate.now().toString(), "北京", "三亚")), "4", "")
        // The two aircraft are passed in order, so row 1 below is the one without pictures.
        val offer = Robolectric.buildActivity(CharterAirplaneActivity::class.java, Intent().putExtra("m_data", arrayListOf(plane, bare))
            .putExtra("m_date", search)).setup().get()
        row(offer.findViewById(R.id.airplane_rv), 1).performClick()
        assertEquals("湾流G550", text(offer, R.id.airplane_model))
    }
}
