/*
 * Shows one shared flight, passed in the "m_data" intent extra, together with its aircraft's
 * photos, highlights, facilities and specs, plus a reserve button that depends on membership
 * permissions. initView fills the flight fields directly and asks the presenter for the aircraft
 * and the permissions. The presenter answers through airplaneSuccess and vipSuccess, which fill
 * the rest of the screen. vipSuccess sets what the reserve button says and does, leading to
 * booking, card activation or card purchase screens. Posted string events re-request permissions
 * or close the screen after an order.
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

import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.card.CardDetailActivity
import com.telrorex.hhcx.activity.card.MyCardActivity
import com.telrorex.hhcx.activity.photo.PicturePreviewActivity
import com.telrorex.hhcx.adapter.flight.AirplaneBannerAdapter
import com.telrorex.hhcx.adapter.flight.AirplaneFacilityAdapter
import com.telrorex.hhcx.adapter.flight.AirplaneHighlightAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.fragment.common.BottomDialogFragment
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.model.flight.FlightInfo
import com.telrorex.hhcx.model.user.VipPermissionResponse
import com.telrorex.hhcx.utils.ToastUtil
import com.jaeger.library.StatusBarUtil
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives EventBus string events through getString.
 */
@BindEventBus
class SharedAirplaneActivity : BaseMvpActivity<SharedAirplaneContract.View, SharedAirplanePresenter>(), SharedAirplaneContract.View {
    /**
     * Created and attached in initView. Every presenter call here goes through this field, so
     * calls made before initView do nothing.
     */
    private var mPresenter:SharedAirplanePresenter? = null
    /**
     * Stays null when the intent has no "m_data" extra. The flight fields then show "null" text
     * and an empty aircraft id is requested.
     */
    var mFlightInfo: FlightInfo? = null
    override fun getContentResId(): Int = R.layout.activity_shared_airplane
    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        mPresenter = SharedAirplanePresenter()
        mPresenter!!.attachView(this)
        if (intent.hasExtra("m_data"))  mFlightInfo = intent.getParcelableExtra("m_data")
        // Sends an empty id when there is no flight or no aircraft id.
        mPresenter?.getAirplane(mFlightInfo?.aircraft_id ?: "")
        mPresenter?.getVipPermission()
        findViewById<TextView>(R.id.dpt_city).text = mFlightInfo?.departure_airport_city
        findViewById<TextView>(R.id.arr_city).text = mFlightInfo?.destination_airport_city
        findViewById<TextView>(R.id.dpt_port).text = mFlightInfo?.departure_airport_name
        findViewById<TextView>(R.id.arr_port).text = mFlightInfo?.destination_airport_name
        // Drops the year and the trailing three characters of both times; a missing time shows as "null"
        findViewById<TextView>(R.id.date).text = mFlightInfo?.departure_time?.substring(5, (mFlightInfo?.departure_time?.length ?: 3) - 3)?.replace("-", "/")?.plus("\r" + "-" + "\r") + mFlightInfo?.destination_time?.substring(5, (mFlightInfo?.destination_time?.length ?: 3) - 3)?.replace("-", "/")
        // Shows remaining over total seats. A null count prints as "null".
        findViewById<TextView>(R.id.seat_top).text = "总席位 ${mFlightInfo?.remainder_num}/${mFlightInfo?.seat_num}"
        findViewById<TextView>(R.id.seat_bottom).text = "${mFlightInfo?.remainder_num}/${mFlightInfo?.seat_num}"
    }

    /**
     * Presenter callback for the aircraft request. A null airplane gives an empty banner, a hidden
     * highlight section and "null" in the spec fields.
     */
    override fun airplaneSuccess(airplane: AirplaneInfo?) {
        findViewById<Banner<String, AirplaneBannerAdapter>>(R.id.banner)?.apply {
            // Tapping a picture opens the preview with the whole picture list under "m_data" and
            // the tapped item under "m_date".
            setAdapter(AirplaneBannerAdapter(airplane?.pics ?: arrayListOf()) {
                val intent = Intent(mContext, PicturePreviewActivity::class.java)
                intent.putExtra("m_data", airplane?.pics)
                intent.putExtra("m_date", it)
                this@SharedAirplaneActivity.startActivity(intent)
            })
            setIndicator(RectangleIndicator(mContext))
        }
        findViewById<TextView>(R.id.airplane_model).text = airplane?.model
        // The "== true" check treats a null airplane or null highlights like an empty list, so the
        // section is hidden.
        if (airplane?.highlights?.isNotEmpty()== true) {
            findViewById<ConstraintLayout>(R.id.highlight_layout).visibility = View.VISIBLE
            val highlightAdapter = AirplaneHighlightAdapter(airplane.highlights!!)
            findViewById<RecyclerView>(R.id.highlight_rv).layoutManager = LinearLayoutManager(mContext)
            findViewById<RecyclerView>(R.id.highlight_rv).adapter = highlightAdapter
        } else findViewById<ConstraintLayout>(R.id.highlight_layout).visibility = View.GONE

        // The facility list is passed as is, even when null.
        val facilityAdapter = AirplaneFacilityAdapter(airplane?.facility)
        // Lays facilities out four per row.
        findViewById<RecyclerView>(R.id.facility_rv).layoutManager = GridLayoutManager(mContext, 4)
        findViewById<RecyclerView>(R.id.facility_rv).adapter = facilityAdapter
        // Units are appended as literal text, so a missing value shows as, for example, "nullkm".
        findViewById<TextView>(R.id.range).text = "${airplane?.range}km"
        findViewById<TextView>(R.id.speed).text = "${airplane?.speed}mach"
        findViewById<TextView>(R.id.height).text = "${airplane?.flying_height_limit}m"
        findViewById<TextView>(R.id.seat).text = airplane?.seat_number
        findViewById<TextView>(R.id.kitchen).text = airplane?.kitchen
        findViewById<TextView>(R.id.wifi).text = airplane?.wifi
        findViewById<TextView>(R.id.wash).text = airplane?.washroom
        findViewById<TextView>(R.id.luggage_room).text = airplane?.baggage
        findViewById<TextView>(R.id.phone).text = airplane?.phone

    }

    /**
     * Presenter callback for permissions. The button label depends only on order_flights. Clicks
     * are checked in order: booking allowed, then an inactive card, then booking explicitly
     * refused. If order_flights is null and there is no inactive card, a click does nothing.
     */
    override fun vipSuccess(vipPermission: VipPermissionResponse?) {
        findViewById<TextView>(R.id.reserve).text = if (vipPermission?.member_benefits?.order_flights == true) "预订" else "不支持预订"
        findViewById<TextView>(R.id.reserve).setOnClickListener {
            if (vipPermission?.member_benefits?.order_flights == true) {
                // Only an exact zero blocks booking. A null remaining count goes through.
                if (mFlightInfo?.remainder_num == 0) {
                    ToastUtil.showShort("此航班无剩余席位")
                    return@setOnClickListener
                }
                val intent = Intent(mContext, FlightReserveActivity::class.java)
                // Tells the booking screen it was opened from the shared-flight flow.
                intent.putExtra("m_from", "shared")
                intent.putExtra("m_data", mFlightInfo)
                startActivity(intent)
            } else if ((vipPermission?.card?.inactive?.valid?:0) > 0) {
                val bottomDialogFragment = BottomDialogFragment.newInstance("不支持原因", "您的会员卡未激活", "去激活", null, {
                    startActivity(Intent(mContext, MyCardActivity::class.java))
                }) {
                }
                bottomDialogFragment.show(supportFragmentManager, "dialog")
            } else if (vipPermission?.member_benefits?.order_flights == false) {
                // Uses the card's before_notice as the message, or an empty one if missing. The
                // first button opens the user's cards and the second the purchase page.
                val bottomDialogFragment = BottomDialogFragment.newInstance("不支持原因", vipPermission.card?.inactive?.before_notice?:"", "我的卡片", "去购卡", {
                    startActivity(Intent(mContext, MyCardActivity::class.java))
                }) {
                    val intent = Intent(mContext, CardDetailActivity::class.java)
                    // Reads "card_id" through kv and passes it under "m_data".
                    intent.putExtra("m_data", kv.decodeString("card_id"))
                    startActivity(intent)
                }
                bottomDialogFragment.show(supportFragmentManager, "dialog")
            }
        }

    }

    /**
     * Runs on the main thread. "vip_success" and "active_success" fetch the permissions again, so
     * vipSuccess rebuilds the button. "order_success" closes the screen. Other strings are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str: String) {
        if (str == "vip_success" || str == "active_success") mPresenter?.getVipPermission()
        if (str == "order_success") finish()
    }
}
