/*
 * Builds a charter flight search form: the user picks single or round trip, picks cities and dates
 * for each leg through picker screens, can pick an aircraft type, enters a passenger count, and
 * searches. Legs live in two lists. firstSegList holds only the first leg and allSegList holds
 * every leg, and the adapter is switched between them; both lists share the same first-leg object.
 * Picker results come back through onActivityResult, matched by request code, and are written into
 * the row at mIndex. Search builds a SearchCharterParameter and hands it to CharterHomePresenter,
 * whose success callback opens the aircraft results screen.
 */
package com.telrorex.hhcx.activity.flight

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.common.DateSelectActivity
import com.telrorex.hhcx.adapter.flight.CharterSegmentAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.model.flight.CharterTripInfo
import com.telrorex.hhcx.model.flight.MySegment
import com.telrorex.hhcx.model.flight.SearchCharterParameter
import com.telrorex.hhcx.utils.DateUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_charter_home.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class CharterHomeActivity : BaseMvpActivity<CharterHomeContract.View, CharterHomePresenter>(),
    CharterHomeContract.View {

    /**
     * Request codes tell onActivityResult which picker returned; departure and arrival use the
     * same city picker screen, so only the code tells them apart.
     */
    companion object {
        const val DPT_CITY_REQ = 100
        const val ARR_CITY_REQ = 101
        const val DATE_REQ = 102
        const val TYPE_REQ = 103
    }

    /**
     * Created and attached in initView; the search click and its success callback both go through
     * this instance.
     */
    private var mPresenter: CharterHomePresenter? = null
    private var isSingle = true
    private var startCity = ""
    private var returnCity = ""
    private var mDateStr = ""
    var mAdapter: CharterSegmentAdapter? = null
    /**
     * Row whose city or date picker was opened last. onActivityResult writes the result into that
     * row, so every callback sets it before launching a picker.
     */
    var mIndex = 0
    var mAirplane: AirplaneInfo? = null

    /**
     * In single-trip mode the adapter shows firstSegList, and in round-trip mode it shows
     * allSegList. Element 0 of both is the same CharterTripInfo, so an edit to the first leg in
     * either mode carries over to the other.
     */
    var firstSegList = arrayListOf<CharterTripInfo>()
    var allSegList = arrayListOf<CharterTripInfo>()
    var mParameter = SearchCharterParameter()

    override fun initView() {
        back_iv.setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        mPresenter = CharterHomePresenter()
        mPresenter!!.attachView(this)
        single_trip.setOnClickListener {
            isSingle = true
            setTrip()
        }
        double_trip.setOnClickListener {
            isSingle = false
            setTrip()
        }
        // Default date for new legs: the saved "dpt_date" value, falling back to today's date from
        // DateUtils.
        mDateStr = kv.decodeString("dpt_date", DateUtils.getDayDate()) ?: DateUtils.getDayDate()
        add_trip.setOnClickListener {
            addTrip()
        }
        allSegList.add(CharterTripInfo(mDateStr, startCity, returnCity))
        // Starts with two legs: the first holds the saved date and empty cities, and addTrip
        // appends a blank "=" leg that only round-trip mode shows.
        addTrip()
        firstSegList.add(allSegList[0])

        mAdapter = CharterSegmentAdapter(
            firstSegList,
            { index, type ->
                mIndex = index
                // Type 0 means departure and any other value means arrival.
                startActivityForResult(
                    Intent(mContext, FlightCityPickActivity::class.java), if (type == 0)
                        DPT_CITY_REQ else ARR_CITY_REQ
                )
            },
            { index ->
                mIndex = index
                val intent = Intent(mContext, DateSelectActivity::class.java)
                // Passes the row's current date on to the date picker.
                intent.putExtra("date", mAdapter?.getItem(mIndex)?.date)
                startActivityForResult(intent, DATE_REQ)
            },
            { index ->
                mIndex = index
                mAdapter?.remove(index)
                // Rebinds every remaining row so the index each row reports matches the shortened
                // list.
                mAdapter?.notifyItemRangeChanged(0, mAdapter?.data?.size ?: 0)
            })
        recycle_view.layoutManager = LinearLayoutManager(mContext)
        recycle_view.adapter = mAdapter
        airplane_type.setOnClickListener {
            startActivityForResult(Intent(mContext, SelectAirplaneTypeActivity::class.java), TYPE_REQ)
        }
        clear_airplane.setOnClickListener {
            // Works as a toggle: with no aircraft chosen it opens the picker; otherwise it clears
            // the choice and restores the arrow icon.
            if (airplane_type.text == null || airplane_type.text.isEmpty())
                startActivityForResult(Intent(mContext, SelectAirplaneTypeActivity::class.java), TYPE_REQ)
            else {
                mAirplane = null
                airplane_type.text = null
                clear_airplane.setImageResource(R.mipmap.right_arr_black_small)
            }
        }

        search.setOnClickListener {
            val segments = arrayListOf<MySegment>()
            // The labelled return inside this inline lambda leaves the whole click handler, so one
            // bad leg stops the search and no request is sent.
            mAdapter?.data?.map {
                // An empty or "=" city was never picked.
                if (it.dptCity.isEmpty() || it.dptCity == "=" || it.arrCity.isEmpty() || it.arrCity == "=") {
                    ToastUtil.showShort("请选择出发到达地")
                    return@setOnClickListener
                }
                if (it.dptCity == it.arrCity) {
                    ToastUtil.showShort("出发到达地不能相同")
                    return@setOnClickListener
                }
                // Each city value is two parts joined by "=". The part after "=" fills the first
                // two arguments and the part before it fills the last two; for example, "A=B" puts
                // B first and A last.
                val seg = MySegment(
                    it.dptCity.split("=")[1], it.arrCity.split("=")[1],
                    it.date, it.dptCity.split("=")[0], it.arrCity.split("=")[0]
                )
                segments.add(seg)
            }
            if (passenger_num.text.isNullOrEmpty()) {
                ToastUtil.showShort("请填写出行人数")
                return@setOnClickListener
            }
            mParameter = SearchCharterParameter(
                segments, passenger_num.text.toString(),
                if (mAirplane == null) "" else mAirplane?.aircraft_id
            )
            // Only the first leg's cities are saved, under "dpt_city" and "arr_city".
            kv.encode("dpt_city", mAdapter?.getItem(0)?.dptCity)
            kv.encode("arr_city", mAdapter?.getItem(0)?.arrCity)
            mPresenter?.getCharterPrice(mParameter)
        }
    }

    private fun setTrip() {
        // The chosen tab gets the white background and bold text, and the other tab is made plain.
        single_trip.setBackgroundResource(if (isSingle) R.drawable.bg_white_4_top_shape else R.color.transparent)
        single_trip.setTypeface(Typeface.defaultFromStyle(if (isSingle) Typeface.BOLD else Typeface.NORMAL))
        double_trip.setBackgroundResource(if (isSingle) R.color.transparent else R.drawable.bg_white_4_top_shape)
        double_trip.setTypeface(Typeface.defaultFromStyle(if (!isSingle) Typeface.BOLD else Typeface.NORMAL))
        add_trip.visibility = if (isSingle) View.GONE else View.VISIBLE
        if (isSingle) {
            // Points the single-trip list at the current first leg again before showing it.
            firstSegList[0] = allSegList[0]
            mAdapter?.setNewData(firstSegList)
        } else
            mAdapter?.setNewData(allSegList)
    }

    private fun addTrip() {
        // "=" marks a city that has not been chosen yet
        allSegList.add(CharterTripInfo(mDateStr, "=", "="))
        // Runs during initView before mAdapter exists, so the first call does nothing; later calls
        // insert the row that was just appended.
        mAdapter?.notifyItemInserted(allSegList.size - 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that carry no Intent are ignored and leave the row unchanged.
        if (data != null)
            when (requestCode) {
                DPT_CITY_REQ -> {
                    if (data.hasExtra("m_city")) {
                        // A missing city value resets the leg to the "=" unchosen marker.
                        mAdapter?.data?.get(mIndex)?.dptCity = data.getStringExtra("m_city") ?: "="
                        mAdapter?.notifyItemChanged(mIndex)
                    }
                }
                ARR_CITY_REQ -> {
                    if (data.hasExtra("m_city")) {
                        mAdapter?.data?.get(mIndex)?.arrCity = data.getStringExtra("m_city") ?: "="
                        mAdapter?.notifyItemChanged(mIndex)
                    }
                }
                DATE_REQ -> {
                    if (data.hasExtra("m_date")) {
                        // A missing date falls back to the default date.
                        mAdapter?.data?.get(mIndex)?.date = data.getStringExtra("m_date") ?: mDateStr
                        mAdapter?.notifyItemChanged(mIndex)
                    }
                }
                TYPE_REQ -> {
                    if (data.hasExtra("m_data")) {
                        mAirplane = data.getParcelableExtra("m_data")
                        airplane_type.text = mAirplane?.model
                        // Swaps the arrow for a clear icon, so the next tap on clear_airplane
                        // clears the choice instead of opening the picker.
                        clear_airplane.setImageResource(R.mipmap.clear_et)
                    }
                }
            }
    }

    override fun getContentResId(): Int {
        return R.layout.activity_charter_home
    }

    override fun chartPriceSuccess(airplanes: ArrayList<AirplaneInfo>?) {
        val intent = Intent(mContext, CharterAirplaneActivity::class.java)
        // The search parameter travels under the extra key "m_date", so the next screen must read
        // it from that key.
        intent.putExtra("m_data", airplanes)
        intent.putExtra("m_date", mParameter)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str: String) {
        // Closes this screen when the string "order_success" is posted on the event bus.
        if (str == "order_success")
            finish()
    }
}
