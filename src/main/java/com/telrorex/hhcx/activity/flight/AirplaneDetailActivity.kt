/*
 * Shows one aircraft's details from an AirplaneInfo passed under the "m_data" extra. initView sets
 * up the back button and the status bar, reads the extra, and then calls initAirplaneInfo, which
 * fills every view in one pass. That pass fills a picture banner, a highlight list, a four-column
 * facility grid, performance figures, cabin text fields and a price. Tapping a banner picture
 * opens PicturePreviewActivity with the whole picture list. The reserve button calls Login() when
 * no user is logged in, and otherwise starts a phone call.
 */
package com.telrorex.hhcx.activity.flight

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.photo.PicturePreviewActivity
import com.telrorex.hhcx.adapter.flight.AirplaneBannerAdapter
import com.telrorex.hhcx.adapter.flight.AirplaneFacilityAdapter
import com.telrorex.hhcx.adapter.flight.AirplaneHighlightAdapter
import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.utils.AppUtil
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.UserManager
import com.jaeger.library.StatusBarUtil
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator

class AirplaneDetailActivity: BaseActivity() {

    /**
     * Stays null when the extra is missing; every read below uses a safe call, so views get null
     * or "null" text instead of the screen crashing.
     */
    private var mAirplane: AirplaneInfo? = null

    override fun getContentResId(): Int {
        return R.layout.activity_airplane_detail
    }

    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)

        if (intent.hasExtra("m_data"))
            mAirplane = intent.getParcelableExtra("m_data")

        // Must run after mAirplane is assigned, because views are bound only once here from
        // whatever mAirplane holds at that moment.
        initAirplaneInfo()
    }

    private fun initAirplaneInfo() {
        findViewById<Banner<String, AirplaneBannerAdapter>>(R.id.banner)?.apply {
            // A null airplane or a null picture list falls back to an empty list, so the banner
            // adapter always gets a non-null list.
            val pics = mAirplane?.pics ?: arrayListOf()
            // The adapter's click argument is sent as the "m_date" extra, along with the full
            // picture list under "m_data".
            setAdapter(AirplaneBannerAdapter(pics) {
                startActivity(Intent(mContext, PicturePreviewActivity::class.java).apply {
                    putExtra("m_data", mAirplane?.pics)
                    putExtra("m_date", it)
                })
            })
            setIndicator(RectangleIndicator(mContext))
        }

        findViewById<TextView>(R.id.airplane_model).text = mAirplane?.model
        findViewById<TextView>(R.id.story).text = mAirplane?.brand_story

        // isNullOrEmpty is true for both a null airplane and an empty list, so the whole highlight
        // section is hidden in either case.
        if (mAirplane?.highlights.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.highlight_layout).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.highlight_layout).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.highlight_rv).apply {
                layoutManager = LinearLayoutManager(mContext)
                adapter = AirplaneHighlightAdapter(mAirplane?.highlights)
            }
        }

        findViewById<RecyclerView>(R.id.facility_rv).apply {
            layoutManager = GridLayoutManager(mContext, 4)
            adapter = AirplaneFacilityAdapter(mAirplane?.facility)
        }

        // A string template writes a null value as the text null; for example, a missing range
        // shows as "nullkm".
        findViewById<TextView>(R.id.range).text = "${mAirplane?.range}km"
        findViewById<TextView>(R.id.speed).text = "${mAirplane?.speed}mach"
        findViewById<TextView>(R.id.height).text = "${mAirplane?.flying_height_limit}m"

        findViewById<TextView>(R.id.seat).text = mAirplane?.seat_number
        findViewById<TextView>(R.id.kitchen).text = mAirplane?.kitchen
        findViewById<TextView>(R.id.wifi).text = mAirplane?.wifi
        findViewById<TextView>(R.id.wash).text = mAirplane?.washroom
        findViewById<TextView>(R.id.luggage_room).text = mAirplane?.baggage
        findViewById<TextView>(R.id.phone).text = mAirplane?.phone

        findViewById<TextView>(R.id.price).apply {
            // A null sale price is formatted as 0.0, and the result always gets a 万 suffix.
            text = "${StringUtils.formatPrice(mAirplane?.sale_price ?: 0.toDouble(), 1000000)}万"
        }
        // Copies the price text that was just formatted, so the dialog price matches the main
        // price; this line must stay after the price is set.
        findViewById<TextView>(R.id.price_dialog).text = findViewById<TextView>(R.id.price).text
        findViewById<TextView>(R.id.reserve).setOnClickListener {
            // Without a login only Login() runs; no phone call is placed on that tap.
            if(!UserManager.isLogin())
                Login()
            else
                AppUtil.callPhone(mContext, "4000-000-000")
        }
    }
}
