/*
 * Builds the home screen: two banners, a tab row of flight lists by departure city, a rotating
 * line of recommended flights, two goods grids and a looping pager of aircraft. initView attaches
 * a HomePresenter, fires all requests and wires the entry buttons, and the HomeContract.View
 * callbacks below each fill one section. Membership decides the cover: for logged-in users
 * getVipPermission must answer before departure cities are requested, so the cover is already set
 * when citiesSuccess reads it to ask for 2 or 5 flights per tab. Flight lists are kept per tab
 * position in flightLists, and the 'vip_success' and 'login_success' events rerun the membership
 * check.
 */
package com.telrorex.hhcx.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.card.CardDetailActivity
import com.telrorex.hhcx.activity.common.ArticleDetailActivity
import com.telrorex.hhcx.activity.common.CommonWebViewActivity
import com.telrorex.hhcx.activity.flight.AirplaneDetailActivity
import com.telrorex.hhcx.activity.flight.AirplaneTradeActivity
import com.telrorex.hhcx.activity.flight.CharterHomeActivity
import com.telrorex.hhcx.activity.flight.SharedAirplaneActivity
import com.telrorex.hhcx.activity.flight.SharedTripActivity
import com.telrorex.hhcx.activity.good.FashionTripActivity
import com.telrorex.hhcx.activity.good.GoodDetailActivity
import com.telrorex.hhcx.activity.good.LiveActivity
import com.telrorex.hhcx.activity.good.ThemeTripActivity
import com.telrorex.hhcx.adapter.VpAdapter
import com.telrorex.hhcx.adapter.flight.FlightListAdapter
import com.telrorex.hhcx.adapter.home.AmazingTripAdapter
import com.telrorex.hhcx.adapter.home.ThemeFlightAdapter
import com.telrorex.hhcx.adapter.home.TopBannerAdapter
import com.telrorex.hhcx.base.BaseMvpFragment
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.model.flight.FlightInfo
import com.telrorex.hhcx.model.home.BannerInfo
import com.telrorex.hhcx.model.home.GoodInfo
import com.telrorex.hhcx.utils.PixelUtil
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.UserManager
import com.telrorex.hhcx.wangyi.activity.ServiceActivity
import com.telrorex.hhcx.widget.TextSwitchBanner
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class HomeFragment : BaseMvpFragment<HomeContract.View, HomePresenter>(), HomeContract.View {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Created and attached in initView; every request goes through this field, so anything that
     * runs before initView finds it null and requests nothing.
     */
    private var mPresenter: HomePresenter? = null
    /**
     * hideCover replaces this with a new adapter over the same rows, so flightSuccess and the tab
     * listener must go through the field rather than keep an older instance.
     */
    var flightAdapter: FlightListAdapter? = null
    /**
     * Cleared by the first showSwitcher call, so the TextSwitchBanner is built only once.
     */
    private var isFirstInit = true

    override fun initView() {

        // With no stored 'is_auditing' value the default true hides the shopping tab; the service
        // entry below uses the same check.
        requireView().findViewById<TextView>(R.id.tab_shopping).visibility =
            if (kv.decodeBool("is_auditing", true)) {
                View.GONE
            } else {
                View.VISIBLE
            }

        mPresenter = HomePresenter()
        mPresenter?.attachView(this)

        mPresenter?.getBanner("1")
        mPresenter?.getBanner("2")

        // Starts on flightList0, which is empty until tab 0 loads; later data arrives through
        // setNewData rather than by filling this list.
        flightAdapter = FlightListAdapter(flightList0)
        val emptyView: View = View.inflate(mContext, R.layout.no_record_layout, null)
        flightAdapter?.emptyView = emptyView
        flightAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(mContext, SharedAirplaneActivity::class.java)
            intent.putExtra("m_data", flightAdapter?.getItem(position))
            startActivity(intent)
        }

        requireView().findViewById<RecyclerView>(R.id.flight_rv).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.flight_rv).adapter = flightAdapter

        // Logged-in users get the cover only after getVipPermission answers, and vipSuccess then
        // requests departure cities; guests get the cover at once and the cities directly. Either
        // way the cover is set before citiesSuccess reads it.
        if (UserManager.isLogin()) {
            mPresenter?.getVipPermission()
        } else {
            showCover()
            mPresenter?.getDptCity()
        }

        // Three recommended goods of type 3, then up to twenty of type 4.
        mPresenter?.getGoodList(page_len = 3, type = "3", is_recommend = "1")
        mPresenter?.getGoodList(page_len = 20, type = "4")

        mPresenter?.getSoldAirplane()


        requireView().findViewById<TextView>(R.id.service).visibility =
            if (kv.decodeBool("is_auditing", true)) {
                View.GONE
            } else {
                View.VISIBLE
            }

        requireView().findViewById<TextView>(R.id.service).setOnClickListener {
            startActivity(Intent(mContext, ServiceActivity::class.java))
        }




        requireView().findViewById<TextView>(R.id.tab_charter).setOnClickListener {

            startActivity(Intent(mContext, CharterHomeActivity::class.java))

        }

        requireView().findViewById<TextView>(R.id.tab_shared).setOnClickListener {

            if (!UserManager.isLogin()) {
                Login()
                return@setOnClickListener
            }

            // The cover group doubles as the membership flag: while it is visible the user is
            // offered the card purchase, with the stored card_id, instead of the shared trips
            // screen.
            if (requireView().findViewById<Group>(R.id.cover_group).visibility == View.VISIBLE) {
                val builder = AlertDialog.Builder(mContext)
                builder.setMessage("需要先购买会员卡哦")
                builder.setPositiveButton("去购卡") { _, _ ->
                    val intent = Intent(mContext, CardDetailActivity::class.java)
                    intent.putExtra("m_data", kv.decodeString("card_id"))
                    startActivity(intent)
                }
                builder.setNegativeButton("取消", null)
                builder.show()
                return@setOnClickListener
            }

            startActivity(Intent(mContext, SharedTripActivity::class.java))

        }

        requireView().findViewById<TextView>(R.id.tab_fashion).setOnClickListener {

            startActivity(Intent(mContext, FashionTripActivity::class.java))

        }

        requireView().findViewById<TextView>(R.id.tab_shopping).setOnClickListener {

            startActivity(Intent(mContext, LiveActivity::class.java))

        }
        requireView().findViewById<TextView>(R.id.view_more).setOnClickListener {

            if (!UserManager.isLogin()) {
                Login()
                return@setOnClickListener
            }

            // Same login and cover gate as tab_shared.
            if (requireView().findViewById<Group>(R.id.cover_group).visibility == View.VISIBLE) {
                val builder = AlertDialog.Builder(mContext)
                builder.setMessage("需要先购买会员卡哦")
                builder.setPositiveButton("去购卡") { _, _ ->
                    val intent = Intent(mContext, CardDetailActivity::class.java)
                    intent.putExtra("m_data", kv.decodeString("card_id"))
                    startActivity(intent)
                }
                builder.setNegativeButton("取消", null)
                builder.show()
                return@setOnClickListener
            }

            startActivity(Intent(mContext, SharedTripActivity::class.java))

        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
            .setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_01C3C3))

        // Reruns the whole request set from initView; the spinner stops only when finishRefresh is
        // called.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            mPresenter?.getBanner("1")
            mPresenter?.getBanner("2")

            if (UserManager.isLogin()) {
                mPresenter?.getVipPermission()
            } else {
                showCover()
                mPresenter?.getDptCity()
            }


            mPresenter?.getGoodList(page_len = 3, type = "3", is_recommend = "1")
            mPresenter?.getGoodList(page_len = 20, type = "4")

            mPresenter?.getSoldAirplane()

        }


    }

    override fun finishRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
    }

    /**
     * Each open_way picks a target: '1' an article, '2' a good, '3' a card, each given source_id,
     * and '4' a web page given link; any other value makes the click do nothing. A null or empty
     * list leaves the banner as it was.
     */
    override fun topBannerSuccess(banners: java.util.ArrayList<BannerInfo>?) {
        if (!banners.isNullOrEmpty() && banners.size > 0) {

            val banner = requireView().findViewById<Banner<BannerInfo, TopBannerAdapter>>(R.id.top_banner)

            banner?.setAdapter(TopBannerAdapter(banners) {
                when (it.open_way) {
                    "1" -> {
                        val intent = Intent(mContext, ArticleDetailActivity::class.java)
                        intent.putExtra("m_data", it.source_id)
                        startActivity(intent)
                    }
                    "2" -> {
                        val intent = Intent(mContext, GoodDetailActivity::class.java)
                        intent.putExtra("m_data", it.source_id)
                        startActivity(intent)
                    }
                    "3" -> {
                        val intent = Intent(mContext, CardDetailActivity::class.java)
                        intent.putExtra("m_data", it.source_id)
                        startActivity(intent)
                    }
                    "4" -> {
                        val intent = Intent(mContext, CommonWebViewActivity::class.java)
                        intent.putExtra("url", it.link)
                        startActivity(intent)
                    }
                }

            })
            banner?.setIndicator(RectangleIndicator(activity))
        }

    }

    /**
     * Same routing as topBannerSuccess, for the card_banner view.
     */
    override fun cardBannerSuccess(banners: java.util.ArrayList<BannerInfo>?) {
        if (!banners.isNullOrEmpty() && banners.size > 0) {

            val banner = requireView().findViewById<Banner<BannerInfo, TopBannerAdapter>>(R.id.card_banner)

            banner?.setAdapter(TopBannerAdapter(banners) {
                when (it.open_way) {
                    "1" -> {
                        val intent = Intent(mContext, ArticleDetailActivity::class.java)
                        intent.putExtra("m_data", it.source_id)
                        startActivity(intent)
                    }
                    "2" -> {
                        val intent = Intent(mContext, GoodDetailActivity::class.java)
                        intent.putExtra("m_data", it.source_id)
                        startActivity(intent)
                    }
                    "3" -> {
                        val intent = Intent(mContext, CardDetailActivity::class.java)
                        intent.putExtra("m_data", it.source_id)
                        startActivity(intent)
                    }
                    "4" -> {
                        val intent = Intent(mContext, CommonWebViewActivity::class.java)
                        intent.putExtra("url", it.link)
                        startActivity(intent)
                    }

                }

            })
            banner?.setIndicator(RectangleIndicator(activity))

        }

    }

    /**
     * Tab titles by tab position; index 0 is always the fixed recommended tab.
     */
    private val mCityList = arrayListOf<String>()

    /**
     * Rebuilds the tabs from scratch and requests one flight list per tab, keyed by tab index.
     * Example: cities [A, B] give titles 今日推荐, A出发, B出发 and requests for index 0 (today_special),
     * 1 (city A) and 2 (city B), each for 2 flights while the cover is shown, else 5.
     */
    override fun citiesSuccess(cities: java.util.ArrayList<String>?) {
        requireView().findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
        mCityList.clear()
        mCityList.add("今日推荐")
        cities?.forEach {
            mCityList.add("${it}出发")
        }
        // The first tab added to the emptied layout becomes selected, so until the user picks
        // another tab flightSuccess shows index 0's flights.
        for (i in mCityList.indices) {
            requireView().findViewById<TabLayout>(R.id.tab_layout)
                .addTab(requireView().findViewById<TabLayout>(R.id.tab_layout).newTab())
            val tab = requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)
            if (tab != null) {
                tab.setCustomView(R.layout.tab_item_layout)
                // customView was set from the layout on the line above, so the !! holds.
                val parent: View = tab.customView!!
                val title = parent.findViewById<TextView>(R.id.tv_txt)
                title.text = mCityList[i]
            }
            if (i == 0) {
                mPresenter?.getFlightList(
                    i,
                    size = if (requireView().findViewById<Group>(R.id.cover_group).visibility == View.VISIBLE) 2 else 5,
                    today_special = "1"
                )
            } else {
                // The city name is recovered from the tab title by removing the 出发 suffix.
                mPresenter?.getFlightList(
                    i, mCityList[i].replace("出发", ""),
                    if (requireView().findViewById<Group>(R.id.cover_group).visibility == View.VISIBLE) 2 else 5
                )
            }
        }

        // This adds one more listener on every call. Selecting a tab triggers no loading: it shows
        // the flights already loaded for that tab.
        requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tab whose flights have not arrived yet shows an empty list until flightSuccess
                // stores them.
                flightAdapter?.setNewData(flightLists[tab.position] ?: arrayListOf())
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

        })
    }

    /*第一个标签（今日推荐）的航班*/
    var flightList0 = arrayListOf<FlightInfo>()
    /*每个标签的航班，按标签位置*/
    private val flightLists = HashMap<Int, ArrayList<FlightInfo>>()
    /**
     * Responses may arrive in any order; each is stored under its tab index, null becoming an
     * empty list, so a later tab selection shows it without a new request. A refresh overwrites
     * the entries index by index.
     */
    override fun flightSuccess(index: Int, flight: java.util.ArrayList<FlightInfo>?) {
        flightLists[index] = flight ?: arrayListOf()
        // Tab 0 ("今日推荐") also feeds the text switcher.
        if (index == 0) {
            // flightList0 now points at the stored list, which showSwitcher and its click handler
            // read.
            flightList0 = flightLists[0]!!
            showSwitcher()
        }
        // The list shows the selected tab's flights.
        if (index == requireView().findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition) {
            flightAdapter?.setNewData(flightLists[index])
        }
    }

    private var textUtil: TextSwitchBanner? = null
    private fun showSwitcher() {
        // The switcher is built once; every recommended flight list, refreshes included, replaces
        // its text. The click handler reads flightList0 when it fires, the list the text shows.
        if (isFirstInit) {
            textUtil = TextSwitchBanner(mContext, requireView().findViewById<TextSwitcher>(R.id.switcher_text))
        }
        // Each line joins the part of departure_time before its first space, the departure and
        // arrival times from StringUtils.getTime, both cities and the aircraft model.
        val textContent = arrayListOf<String>()
        flightList0.forEach {
            textContent.add(
                StringBuilder().append(
                    it.departure_time?.split(" ")?.get(0)
                ).append(" ")
                    .append(StringUtils.getTime(it.departure_time ?: "")).append("-")
                    .append(StringUtils.getTime(it.destination_time ?: "")).append(" ")
                    .append(it.departure_airport_city).append("-")
                    .append(it.destination_airport_city).append(" ")
                    .append(it.model).toString()
            )
        }
        textUtil?.update(textContent)
        textUtil?.setOnItemClickListener { _, position ->
            if (flightList0.size >= position + 1) {
                val intent = Intent(mContext, SharedAirplaneActivity::class.java)
                intent.putExtra("m_data", flightList0[position])
                startActivity(intent)
            }
        }

        isFirstInit = false
    }

    /**
     * Appends a GoodInfo with more set to the received list itself, as a final 'more' cell in the
     * 2-column grid; tapping that cell or the section header opens FashionTripActivity, other
     * cells open GoodDetailActivity with their goods_id.
     */
    override fun amazingTripSuccess(goods: java.util.ArrayList<GoodInfo>?) {

        requireView().findViewById<View>(R.id.amazing_trip_view).setOnClickListener {
            startActivity(Intent(mContext, FashionTripActivity::class.java))
        }
        goods?.add(GoodInfo(more = true))

        val adapter = AmazingTripAdapter(goods, true)
        requireView().findViewById<RecyclerView>(R.id.amazing_rv).layoutManager =
            GridLayoutManager(mContext, 2)
        requireView().findViewById<RecyclerView>(R.id.amazing_rv).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.getItem(position)?.more == true) {
                startActivity(Intent(mContext, FashionTripActivity::class.java))
                return@setOnItemClickListener
            }
            val intent = Intent(mContext, GoodDetailActivity::class.java)
            intent.putExtra("m_data", adapter.getItem(position)?.goods_id)
            startActivity(intent)
        }
    }

    /**
     * Only recommended goods plus the 'more' cell are shown: 5 goods with 2 marked is_recommend
     * '1' give 3 cells. Every cell and the header open ThemeTripActivity with the whole received
     * list, which by then ends with the 'more' entry.
     */
    override fun themeFlightSuccess(goods: java.util.ArrayList<GoodInfo>?) {
        goods?.add(GoodInfo(more = true))

        val adapter = ThemeFlightAdapter(ArrayList(goods?.filter {
            it.is_recommend == "1" || it.more
        } ?: listOf()), true)
        requireView().findViewById<RecyclerView>(R.id.theme_rv).layoutManager =
            GridLayoutManager(mContext, 2)
        requireView().findViewById<RecyclerView>(R.id.theme_rv).adapter = adapter
        adapter.setOnItemClickListener { _, _, _ ->
            val intent = Intent(mContext, ThemeTripActivity::class.java)
            intent.putExtra("m_data", goods)
            startActivity(intent)
        }
        requireView().findViewById<View>(R.id.theme_flight_view).setOnClickListener {
            val intent = Intent(mContext, ThemeTripActivity::class.java)
            intent.putExtra("m_data", goods)
            startActivity(intent)
        }
    }

    /**
     * Shows at most the first 4 aircraft; a null or empty list changes nothing. Any exception is
     * printed and the remaining setup is skipped.
     */
    override fun airplaneSuccess(airplanes: java.util.ArrayList<AirplaneInfo>?) {
        try {
            if (airplanes.isNullOrEmpty()) {
                return
            }

            val playPlanes = if (airplanes.size > 4) {
                // subList is a view of the received list, not a copy.
                airplanes.subList(0, 4)
            } else {
                airplanes
            }
            requireView().findViewById<ViewPager>(R.id.airplane_vp)
                .pageMargin = PixelUtil.dip2px(mContext, 10F)
            val fragmentList = arrayListOf<AirplaneVpFragment>()
            // 页面重复多份，并从中间开始显示，以便左右循环滑动
            for (i in 0..50) {
                playPlanes?.forEach { plane ->
                    fragmentList.add(AirplaneVpFragment.newInstance(plane) {
                        val intent = Intent(mContext, AirplaneDetailActivity::class.java)
                        intent.putExtra("m_data", it)
                        startActivity(intent)
                    })
                }
            }
            // The pages are this fragment's children, so they go with it and come back into its
            // own pager when the screen is re-created.
            val adapter = VpAdapter(fragmentManager = childFragmentManager, fragments = fragmentList)
            requireView().findViewById<ViewPager>(R.id.airplane_vp).offscreenPageLimit = 4
            requireView().findViewById<ViewPager>(R.id.airplane_vp).adapter = adapter
            // The loop makes 51 copies (0..50), so size*25 is the first aircraft of copy 25, the
            // middle one, with 25 copies on each side. Example: 3 aircraft give 153 pages and
            // start at page 75.
            requireView().findViewById<ViewPager>(R.id.airplane_vp).currentItem = (playPlanes?.size ?: 0) * 25
            requireView().findViewById<View>(R.id.airplane_trade_view).setOnClickListener {
                val intent = Intent(mContext, AirplaneTradeActivity::class.java)
                // Passes the full received list, not only the 4 shown in the pager.
                intent.putExtra("m_data", airplanes)
                startActivity(intent)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only an explicit false shows the cover; true or null hides it. Cities are requested
     * afterwards so the flight counts follow the new cover state.
     */
    override fun vipSuccess(isVip: Boolean?) {
        if (isVip == false) {
            showCover()
        } else {
            hideCover()
        }
        mPresenter?.getDptCity()
    }

    /**
     * Both cover views send guests to login and logged-in users to the card purchase dialog; the
     * listeners are set again on every call. setCover(true) puts the flight rows in cover mode.
     */
    private fun showCover() {
        requireView().findViewById<Group>(R.id.cover_group).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.cover2).setOnClickListener {

            if (!UserManager.isLogin()) {
                Login()
                return@setOnClickListener
            }

            val builder = AlertDialog.Builder(mContext)
            builder.setMessage("需要先购买会员卡哦")
            builder.setPositiveButton("去购卡") { _, _ ->
                val intent = Intent(mContext, CardDetailActivity::class.java)
                intent.putExtra("m_data", kv.decodeString("card_id"))
                startActivity(intent)
            }
            builder.setNegativeButton("取消", null)
            builder.show()
        }

        requireView().findViewById<ImageView>(R.id.cover1).setOnClickListener {

            if (!UserManager.isLogin()) {
                Login()
                return@setOnClickListener
            }

            val builder = AlertDialog.Builder(mContext)
            builder.setMessage("需要先购买会员卡哦")
            builder.setPositiveButton("去购卡") { _, _ ->
                val intent = Intent(mContext, CardDetailActivity::class.java)
                intent.putExtra("m_data", kv.decodeString("card_id"))
                startActivity(intent)
            }
            builder.setNegativeButton("取消", null)
            builder.show()
        }
        flightAdapter?.setCover(true)

    }

    /**
     * After setCover(false) the adapter is swapped for a new FlightListAdapter over the current
     * rows, with its own empty view and click handler; flightAdapter then refers to the new one.
     */
    private fun hideCover() {
        requireView().findViewById<Group>(R.id.cover_group).visibility = View.GONE
        flightAdapter?.setCover(false)
        val list = flightAdapter?.data ?: arrayListOf()

        flightAdapter = FlightListAdapter(list)
        val emptyView: View = View.inflate(mContext, R.layout.no_record_layout, null)
        flightAdapter?.emptyView = emptyView
        requireView().findViewById<RecyclerView>(R.id.flight_rv).adapter = flightAdapter
        flightAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(mContext, SharedAirplaneActivity::class.java)
            intent.putExtra("m_data", flightAdapter?.getItem(position) as? Parcelable)
            startActivity(intent)
        }

    }

    /**
     * Either event reruns the membership check, whose vipSuccess answer updates the cover and
     * reloads cities and flights; any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str: String) {
        if (str == "vip_success") {
            mPresenter?.getVipPermission()
        }
        if (str == "login_success") {
            mPresenter?.getVipPermission()
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
