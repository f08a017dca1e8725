/*
 * Shows the charter airplanes found for a search and the details of the one picked. initView reads
 * the search parameter and airplane list from the intent, writes the leg and date summary, and
 * shows a horizontal picker only when there is more than one airplane. Each pick stores its index
 * in mChoose and reruns initAirplaneInfo, which fills the banner, highlights, facilities, specs
 * and price for that airplane. Reserving opens FlightReserveActivity for a logged-in user and
 * calls Login otherwise, and a posted "order_success" string closes the screen.
 */
package com.telrorex.hhcx.activity.flight

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.photo.PicturePreviewActivity
import com.telrorex.hhcx.adapter.flight.AirplaneBannerAdapter
import com.telrorex.hhcx.adapter.flight.AirplaneFacilityAdapter
import com.telrorex.hhcx.adapter.flight.AirplaneHighlightAdapter
import com.telrorex.hhcx.adapter.flight.AirplaneReserveAdapter
import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.model.flight.SearchCharterParameter
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.UserManager
import com.jaeger.library.StatusBarUtil
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator

import kotlinx.android.synthetic.main.activity_charter_airplane.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class CharterAirplaneActivity : BaseActivity() {
    /**
     * Index into mAirplanes of the airplane on display; it stays 0 unless the picker is used, so
     * the first airplane shows first.
     */
    var mChoose: Int = 0
    var mParameter: SearchCharterParameter? = null
    var mAirplanes: ArrayList<AirplaneInfo>? = null
    var mAirplane: AirplaneInfo? = null

    override fun initView() {
        back_iv.setOnClickListener {
            finish()
        }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)

        // Both extras share keys with the other screens started here: "m_date" carries the search
        // parameter and "m_data" carries the data list.
        if (intent.hasExtra("m_date"))
            mParameter = intent.getParcelableExtra("m_date")
        if (intent.hasExtra("m_data"))
            mAirplanes = intent.getParcelableArrayListExtra("m_data")

        val size = mParameter?.use_list?.size ?: 0

        // With several legs each one gets a "第N程" prefix, so two legs give "第1程 A - B 第2程 C - D",
        // and the seat count follows only the last date.
        if (size > 1) {
            val cityBuilder: StringBuilder = StringBuilder()
            val dateBuilder: StringBuilder = StringBuilder()

            for (i in 0 until size) {
                cityBuilder.append("第${i + 1}程\r").append(mParameter?.use_list?.get(i)?.mDptCity).append("\r-\r").append(mParameter?.use_list?.get(i)?.mArrCity).append("\r")
                dateBuilder.append("第${i + 1}程\r").append(StringUtils.getDate(mParameter?.use_list?.get(i)?.mDate ?: "yyyy-MM--dd")).append("\r")
            }
            dateBuilder.append(mParameter?.seat_min_number).append("人")
            city.text = cityBuilder
            date.text = dateBuilder
        } else {
            city.text = mParameter?.use_list?.get(0)?.mDptCity + "\r-\r" + mParameter?.use_list?.get(0)?.mArrCity
            date.text = StringUtils.getDate(mParameter?.use_list?.get(0)?.mDate ?: "yyyy-MM--dd") + "\r" + mParameter?.seat_min_number + "人"
        }

        // The picker is shown only for two or more airplanes; with one or none it is hidden and
        // the first entry is used.
        if ((mAirplanes?.size ?: 0) > 1) {
            airplane_layout.visibility = View.VISIBLE
            val adapter = AirplaneReserveAdapter(mAirplanes)
            airplane_rv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            airplane_rv.adapter = adapter
            // The selection index is stored before initAirplaneInfo runs, because that method
            // reads mChoose to choose the airplane.
            adapter.setOnItemClickListener { _, _, position ->
                mChoose = position
                adapter.setSelect(position)
                initAirplaneInfo()
            }
        } else airplane_layout.visibility = View.GONE

        // First render, using the default index 0.
        initAirplaneInfo()
    }

    private fun initAirplaneInfo() {
        // If mAirplanes is null, mAirplane is null and every field below shows null-derived text.
        mAirplane = mAirplanes?.get(mChoose)
        findViewById<Banner<String, AirplaneBannerAdapter>>(R.id.banner)?.let { banner ->
            banner.setAdapter(AirplaneBannerAdapter(mAirplane?.pics ?: ArrayList()) { p ->
                val intent = Intent(mContext, PicturePreviewActivity::class.java)
                intent.putExtra("m_data", mAirplane?.pics)
                intent.putExtra("m_date", p)
                startActivity(intent)
            })
            banner.setIndicator(RectangleIndicator(mContext))
        }
        airplane_model.text = mAirplane?.model
        // The highlight section is hidden when the list is null or empty.
        if (mAirplane?.highlights == null || mAirplane?.highlights?.isEmpty()!!) {
            highlight_layout.visibility = View.GONE
        } else {
            highlight_layout.visibility = View.VISIBLE
            val highlightAdapter = AirplaneHighlightAdapter(mAirplane?.highlights)
            highlight_rv.layoutManager = LinearLayoutManager(mContext)
            highlight_rv.adapter = highlightAdapter
        }

        val facilityAdapter = AirplaneFacilityAdapter(mAirplane?.facility)
        facility_rv.layoutManager = GridLayoutManager(mContext, 4)
        facility_rv.adapter = facilityAdapter

        range.text = "${mAirplane?.range}km"
        speed.text = "${mAirplane?.speed}mach"
        height.text = "${mAirplane?.flying_height_limit}m"
        seat.text = mAirplane?.seat_number
        kitchen.text = mAirplane?.kitchen
        wifi.text = mAirplane?.wifi

        wash.text = mAirplane?.washroom
        luggage_room.text = mAirplane?.baggage
        phone.text = mAirplane?.phone

        // The price comes from use_price, with 0.0 when it is missing, is passed with a divisor of
        // 1000000 and gets a "万" suffix. The dialog copies the same text.
        price.text = "${StringUtils.formatPrice((mAirplane?.use_price ?: 0.0), 1000000)}万"
        price_dialog.text = price.text

        // These listeners are assigned again on every selection, so they always act on the current
        // mAirplane.
        reference.setOnClickListener {
            dialog.visibility = View.VISIBLE
        }
        dialog_close.setOnClickListener {
            dialog.visibility = View.GONE
        }
        dialog_outside.setOnClickListener {
            dialog.visibility = View.GONE
        }

        // The selected airplane and the search parameter go to the reserve screen, with "charter"
        // as the source.
        reserve.setOnClickListener {
            if (UserManager.isLogin()) {
                val intent = Intent(mContext, FlightReserveActivity::class.java)
                intent.putExtra("m_from", "charter")
                intent.putExtra("m_data", mAirplane)
                intent.putExtra("m_date", mParameter)
                startActivity(intent)
            }
            else Login()
        }


    }

    /**
     * Back closes the price dialog first if it is open, and only then closes the activity.
     */
    override fun onBackPressed() {
        if (dialog.visibility == View.VISIBLE) dialog.visibility = View.GONE
        else finish()
    }

    override fun getContentResId(): Int {
        return R.layout.activity_charter_airplane
    }

    /**
     * Receives string events on the main thread, and only "order_success" closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str: String) {
        if (str == "order_success")
            finish()
    }

}
