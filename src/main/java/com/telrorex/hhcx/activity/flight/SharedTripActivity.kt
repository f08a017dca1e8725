/*
 * Builds the shared-trip screen: a top banner, a row of departure-city tabs, and a flight list
 * that non-members see behind a cover. initView attaches a new presenter and sends the banner,
 * membership and city requests. The city reply builds the tabs and requests the first list, and
 * each tab selection then requests a list tagged with that tab's index. flightSuccess swaps in a
 * new adapter only when the tag still matches the selected tab, and mVip decides whether that
 * adapter is covered. Membership replies and the "vip_success" event switch the cover, and an
 * "order_success" event closes the screen.
 */
package com.telrorex.hhcx.activity.flight

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.card.CardDetailActivity
import com.telrorex.hhcx.adapter.flight.FlightListAdapter
import com.telrorex.hhcx.adapter.home.TopBannerAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.flight.FlightInfo
import com.telrorex.hhcx.model.home.BannerInfo
import com.jaeger.library.StatusBarUtil
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class SharedTripActivity : BaseMvpActivity<SharedTripContract.View, SharedTripPresenter>(), SharedTripContract.View {
    /**
     * Created and attached in initView, and every later request goes through it.
     */
    private var mPresenter: SharedTripPresenter? = null
    /**
     * Starts false, so a list that arrives before the membership reply is built covered. showCover
     * and hideCover keep it in step with the cover.
     */
    private var mVip = false
    /**
     * Tab labels in tab order: index 0 is the recommendation tab, and index i ≥ 1 is city i-1 with
     * the 出发 suffix, which onTabSelected strips off again.
     */
    var mCityList: ArrayList<String> = ArrayList()
    /**
     * flightSuccess and hideCover replace this rather than update it, so each new instance needs
     * its click listener set again.
     */
    var flightAdapter: FlightListAdapter? = null

    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        setToolBar()
        // 修改状态栏模式
        StatusBarUtil.setLightMode(mContext)
        // 初始化presenter
        mPresenter = SharedTripPresenter()
        mPresenter!!.attachView(this)
        // 获取顶部banner
        mPresenter?.getBanner("2")
        // 获取会员权限
        mPresenter?.getVipPermission()
        // These three requests are independent and can be answered in any order. A list that lands
        // before the membership reply stays covered because mVip starts false.
        mPresenter?.getDptCity()
        // 跳转添加需求页面
        findViewById<ConstraintLayout>(R.id.add_requirement).setOnClickListener { startActivity(Intent(mContext,AddRequirementActivity::class.java)) }
    }

    override fun cardBannerSuccess(banners: ArrayList<BannerInfo>?) {
        // A null or empty list leaves the banner untouched.
        if (banners != null && banners.size > 0) {
            val cardBanner = findViewById<Banner<BannerInfo, TopBannerAdapter>>(R.id.card_banner)
            cardBanner?.let {
                it.setAdapter(TopBannerAdapter(banners) {
                    // Only open_way "3" opens a card page with source_id as m_data, and any other
                    // value does nothing on tap.
                    if (it.open_way == "3") {
                        val intent = Intent(mContext, CardDetailActivity::class.java)
                        intent.putExtra("m_data", it.source_id)
                        startActivity(intent)
                    }
                })
                it.setIndicator(RectangleIndicator(mContext))
            }
        }
    }

    override fun citiesSuccess(cities: ArrayList<String>?) {
        // The first list request is sent before any tab exists, using the same arguments that tab
        // 0 sends when it is selected.
        mPresenter?.getFlightList(0, "",20, "1")
        mCityList.clear()
        mCityList.add("今日推荐")
        cities?.let {
            for (s in cities) {
                // For example, cities ["A", "B"] give the labels 今日推荐, A出发 and B出发.
                mCityList.add("${s}出发")
            }
        }
        for (i in 0 until mCityList.size) {
            // TabLayout selects the first tab added, so position 0 starts selected without firing
            // the listener, which is attached only after the loop.
            findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab())
            val tab = findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)
            tab?.let {
                it.setCustomView(R.layout.tab_item_layout)
                // setCustomView inflated the layout on the line above, so customView is set when
                // the !! runs.
                val tabText = it.customView!!.findViewById<TextView>(R.id.tv_txt)
                tabText.text = mCityList[i]
            }
        }
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab i ≥ 1 sends index i and its label without 出发, for example "B出发" becomes "B",
                // and today_special takes the default "0".
                if (tab.position == 0) mPresenter?.getFlightList(0, "",20,"1")
                else mPresenter?.getFlightList(tab.position, mCityList[tab.position].replace("出发",""),20)
            }

            // Reselecting the current tab sends no request, so the shown list is not refreshed.
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
    }

    override fun flightSuccess(index: Int, flight: ArrayList<FlightInfo>?) {
        // A late reply for a tab no longer selected is dropped.
        if (index != findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition) return
        flightAdapter = FlightListAdapter(flight)
        // The cover follows mVip, so the cover state carries over each time the adapter is
        // replaced.
        flightAdapter!!.setCover(!mVip)
        val emptyView = View.inflate(mContext, R.layout.no_record_layout, null)
        flightAdapter!!.setEmptyView(emptyView)
        findViewById<RecyclerView>(R.id.flight_rv).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.flight_rv).adapter = flightAdapter
        flightAdapter!!.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(mContext, SharedAirplaneActivity::class.java)
            // The item is read through the field at click time, so it comes from whichever adapter
            // the field holds then.
            intent.putExtra("m_data", flightAdapter?.getItem(position))
            startActivity(intent)
        }
    }

    override fun vipSuccess(isVip: Boolean?) {
        // Only an explicit false shows the cover, and both true and null hide it.
        if (isVip == false) showCover()
        else hideCover()
    }

    /**
     * 显示蒙层
     */
    private fun showCover() {
        // Keeping mVip false makes later lists from flightSuccess arrive covered.
        mVip = false
        findViewById<Group>(R.id.cover_group).visibility = View.VISIBLE
        // setOnClickListener replaces any earlier listener, so repeated showCover calls still open
        // a single dialog per tap.
        findViewById<View>(R.id.cover2).setOnClickListener {
            // 需要会员 - 提示购买会员卡
            val builder = AlertDialog.Builder(mContext)
            builder.setMessage("需要先购买会员卡哦")
            builder.setPositiveButton("去购卡") { dialog: DialogInterface?, which: Int ->
                val intent = Intent(mContext, CardDetailActivity::class.java)
                intent.putExtra("m_data", kv.decodeString("card_id"))
                startActivity(intent)
            }
            builder.setNegativeButton("取消",null)
            builder.show()
        }
        // An existing adapter is covered in place. Before the first list arrives, this call does
        // nothing.
        flightAdapter?.setCover(true)
    }

    /**
     * 隐藏遮罩
     */
    private fun hideCover() {
        mVip = true
        findViewById<Group>(R.id.cover_group).visibility = View.GONE
        flightAdapter?.setCover(false)
        // The current rows move into a new adapter that is built without setCover. If no list has
        // arrived yet, an empty list is installed.
        val data = flightAdapter?.data ?: ArrayList()
        flightAdapter = FlightListAdapter(data)
        findViewById<RecyclerView>(R.id.flight_rv).adapter = flightAdapter
        // The new instance needs its own click listener, the same one that flightSuccess sets.
        flightAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(mContext, SharedAirplaneActivity::class.java)
            intent.putExtra("m_data", flightAdapter?.getItem(position))
            startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str: String) {
        // Each string triggers only its own action, and any other string is ignored.
        if (str == "order_success") finish()
        // A purchase completed elsewhere uncovers the list without a new membership request.
        if (str == "vip_success") hideCover()
    }

    override fun getContentResId() = R.layout.activity_shared_trip
}
