/*
 * Runs the flight airport picker screen. Typing in the search field shows a result list filled by
 * the presenter's searchAirport, and clearing the field hides that list again. Under the search
 * list sit two pager pages of AirportCityFragment, which get type "0" and "1", with a tab
 * indicator bound to the pager. Picking a search result saves it to history, hands it back to the
 * caller under "m_city" with RESULT_OK, and closes the screen. The presenter is created and
 * attached in initView, and search replies come back through airportSuccess.
 */
package com.telrorex.hhcx.activity.flight

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.VpAdapter
import com.telrorex.hhcx.adapter.flight.AirportSearchAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.fragment.flight.AirportCityFragment
import com.telrorex.hhcx.model.flight.AirportInfo
import com.telrorex.hhcx.utils.HistoryUtils
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_city_pick.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class FlightCityPickActivity : BaseMvpActivity<FlightCityPickContract.View, FlightCityPickPresenter>(), FlightCityPickContract.View {
    /**
     * Created and attached in initView, so it is null until then; every search from this screen
     * goes through this instance.
     */
    private var mPresenter: FlightCityPickPresenter? = null
    var mAdapter: AirportSearchAdapter? = null
    override fun getContentResId(): Int {
        return R.layout.activity_city_pick
    }

    /**
     * Wires up the back button, the search field and list, the two pager pages and their tab
     * indicator, all in one pass.
     */
    override fun initView() {
        back_iv.setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        mPresenter = FlightCityPickPresenter()
        mPresenter!!.attachView(this)

        search_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Empty text hides the search overlay and sends no request, so the old results
                // stay in the adapter until the next reply replaces them.
                if (editable.toString().isEmpty()) {
                    search_layout.visibility = View.GONE
                } else {
                    search_layout.visibility = View.VISIBLE
                    // One request is sent per text change with no debounce; each one cancels the
                    // search before it, so only the reply for the current text is shown.
                    mPresenter?.searchAirport(editable.toString())
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {
            }
        })

        mAdapter = AirportSearchAdapter(ArrayList())
        // If getItem returns null, history stores a blank AirportInfo instead.
        mAdapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            // Remember the picked airport before returning it
            HistoryUtils.setAirportHistory(mAdapter?.getItem(position) ?: AirportInfo())
            setCityResult(mAdapter?.getItem(position))
        }
        search_rv.layoutManager = LinearLayoutManager(mContext)
        search_rv.adapter = mAdapter
        // Tab titles, indexed by pager position; their order must match flightCityList, and their
        // size sets the tab count.
        val mDatas = arrayListOf("国内城市", "国际/中国港澳台")
        // Each page gets its "type" argument as a serializable String, "0" for the first tab and
        // "1" for the second.
        val flightCityList = listOf(AirportCityFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable("type", "0")
            this.arguments = bundle
        },AirportCityFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable("type", "1")
            this.arguments = bundle
        })
        val vpAdapter = VpAdapter(supportFragmentManager, flightCityList)

        view_pager.adapter = vpAdapter
        view_pager.currentItem = 0

        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mDatas.size
            }

            // Titles have a fixed width of 500 px, and a click moves the pager to that tab's
            // index.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = ContextCompat.getColor(mContext, R.color.color_333333)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(mContext, R.color.color_01C3C3)
                simplePagerTitleView.text = mDatas[index]
                simplePagerTitleView.textSize = 14f
                simplePagerTitleView.width = 500
                simplePagerTitleView.setOnClickListener {
                    view_pager.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(ContextCompat.getColor(mContext, R.color.color_01C3C3))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
        }
        magic_indicator.navigator = commonNavigator
        // Binding keeps the indicator in step with swipes on the pager as well as with tab clicks.
        ViewPagerHelper.bind(magic_indicator, view_pager)
    }

    /**
     * A null or empty reply shows the no-result text but leaves the adapter's old data untouched;
     * otherwise the list is replaced wholesale.
     */
    override fun airportSuccess(airports: ArrayList<AirportInfo>?) {
        if (airports == null || airports.isEmpty()) {
            search_rv.visibility = View.GONE
            no_result_tv.visibility = View.VISIBLE
        } else {
            search_rv.visibility = View.VISIBLE
            no_result_tv.visibility = View.GONE
            mAdapter?.setNewData(airports)
        }
    }

    /**
     * The result is "city=airport_id", so the caller must split on "=": city "Beijing" with id
     * "PEK" gives "Beijing=PEK", and a null airport gives "null=null" because string templates
     * print null.
     */
    fun setCityResult(airport: AirportInfo?) {
        val intent = Intent().putExtra("m_city", "${airport?.city}=${airport?.airport_id}")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
