/*
 * Collects the booking details for one trip and submits them as an order. It works in two modes
 * chosen by the "m_from" extra: "shared" books passengers onto an existing flight, and "charter"
 * requests a whole aircraft for a searched route. initView reads the intent and wires the form,
 * and the submit button passes through a mode-specific validator that builds a
 * CreateOrderParameter and hands it to the presenter. On success the presenter calls orderSuccess,
 * which opens the confirmation screen. This screen closes itself only when an "order_success"
 * string arrives over EventBus.
 */
package com.telrorex.hhcx.activity.flight

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.common.CommonWebViewActivity
import com.telrorex.hhcx.activity.passenger.PassengerListActivity
import com.telrorex.hhcx.adapter.TagAdapter
import com.telrorex.hhcx.adapter.passenger.ReservePassengerAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.TagBean
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.model.flight.CreateOrderParameter
import com.telrorex.hhcx.model.flight.FlightInfo
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.model.flight.PassengerParameter
import com.telrorex.hhcx.model.flight.SearchCharterParameter
import com.telrorex.hhcx.model.flight.SegmentInfo
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.utils.DateUtils
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.isLetterOrChinese
import com.jaeger.library.StatusBarUtil
import com.jaychang.st.SimpleText
import java.text.SimpleDateFormat
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class FlightReserveActivity : BaseMvpActivity<FlightReserveContract.View, FlightReservePresenter>(),
    FlightReserveContract.View {


    /**
     * Only set in shared mode, from the "m_data" extra; it supplies the route display, seat count
     * and flight_id.
     */
    private var mFlightInfo: FlightInfo? = null
    /**
     * Only set outside shared mode, from the same "m_data" extra, so the extra's type depends on
     * mFrom; in shared mode this stays null and sharedOrder sends a null aircraft_id.
     */
    private var mAirplane: AirplaneInfo? = null
    /**
     * Charter search input from the "m_date" extra, supplying the route segments and the passenger
     * count.
     */
    var mParameter: SearchCharterParameter? = null
    /**
     * Stays "" when the intent has no "m_from" extra, and then the submit button matches neither
     * branch and does nothing.
     */
    var mFrom: String = ""
    private var tagAdapter: TagAdapter? = null
    var passengerAdapter: ReservePassengerAdapter? = null
    /**
     * The passengers chosen on the passenger list screen, replaced as a whole on each result;
     * sharedOrder uses its size for the per-person luggage limits.
     */
    private var passengers: ArrayList<CertificateInfo> = ArrayList()
    /**
     * Created and attached in initView, so createOrder is only reachable after initView has run.
     */
    private var mPresenter: FlightReservePresenter? = null


    override fun getContentResId(): Int = R.layout.activity_charter_reserve

    @SuppressLint("SetTextI18n")
    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        mPresenter = FlightReservePresenter().apply { attachView(this@FlightReserveActivity) }
        // An "m_from" extra holding null falls back to "shared", while no extra at all leaves
        // mFrom as "".
        if (intent.hasExtra("m_from")) {
            mFrom = intent.getStringExtra("m_from") ?: "shared"
        }

        // Any mode other than "shared", including "", takes the else branch and reads the charter
        // extras.
        if (mFrom == "shared") {
            if (intent.hasExtra("m_data")) {
                mFlightInfo = intent.getParcelableExtra("m_data")
            }
            showShared()
        } else {
            if (intent.hasExtra("m_date")) {
                mParameter = intent.getParcelableExtra("m_date")
            }
            if (intent.hasExtra("m_data")) {
                mAirplane = intent.getParcelableExtra("m_data")
            }
        }

        // Country codes for the contact phone, chosen in a dialog; the order validators compare
        // the picked text with "+86".
        val mAreas = resources.getStringArray(R.array.phone_place_list)
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mAreas)
        findViewById<TextView>(R.id.phone_place).setOnClickListener {
            val mBuilder = AlertDialog.Builder(this)
            val myItemListener =
                DialogInterface.OnClickListener { _, which ->
                    findViewById<TextView>(R.id.phone_place).text = mAreas[which]
                }
            mBuilder.setAdapter(adapter, myItemListener)
            mBuilder.show()
        }

        findViewById<AppCompatEditText>(R.id.message_et).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Shows the typed length out of 100, for example "25/100" after 25 characters; it only
            // displays the count.
            override fun afterTextChanged(s: Editable) {
                findViewById<TextView>(R.id.word_num).text =
                    "${findViewById<AppCompatEditText>(R.id.message_et).text?.length}/100"
            }
        })

        // Luggage count and weight are only asked for in shared mode, and only sharedOrder checks
        // them.
        findViewById<Group>(R.id.luggage_group).visibility =
            if (mFrom == "shared") View.VISIBLE else View.GONE

        // Each bracketed title in the agreement text becomes a link that opens the web view on a
        // page under AppConfig.BaseHostUrl.
        val userAgreementSpanable = SimpleText.from("请阅读并同意《安全须知》和《行李须知》")
            .all("《安全须知》").textColor(R.color.color_01C3C3).onClick(
                findViewById<TextView>(R.id.agreement)
            ) { _, _, _ ->
                val intent = Intent(mContext, CommonWebViewActivity::class.java)
                intent.putExtra("url", AppConfig.BaseHostUrl + "/splicingmachine.html")
                startActivity(intent)
            }.all("《行李须知》").textColor(R.color.color_01C3C3).onClick(
                findViewById<TextView>(R.id.agreement)
            ) { _, _, _ ->
                val intent = Intent(mContext, CommonWebViewActivity::class.java)
                intent.putExtra("url", AppConfig.BaseHostUrl + "/baggage-information.html")
                startActivity(intent)

            }
        val tags = arrayListOf(
            TagBean("携带宠物"),
            TagBean("有老人"),
            TagBean("有轮椅"),
            TagBean("需要接机"),
            TagBean("大件行李")
        )
        tagAdapter = TagAdapter(tags, R.layout.item_tag)

        // Tapping a tag flips its checked state and redraws the grid; an isChecked of null stays
        // null, so that tag is not added to the order note.
        tagAdapter?.setOnItemClickListener { adapter, view, position ->
            tagAdapter?.getItem(position)?.isChecked = tagAdapter?.getItem(position)?.isChecked?.not()
            tagAdapter?.notifyDataSetChanged()
        }


        // Four tags per row in the grid.
        findViewById<RecyclerView>(R.id.tag_rv).layoutManager = GridLayoutManager(mContext,4)
        findViewById<RecyclerView>(R.id.tag_rv).adapter = tagAdapter

        findViewById<TextView>(R.id.agreement).text = userAgreementSpanable


        // Fast repeated taps are dropped before validation so a single order is not submitted
        // twice.
        findViewById<TextView>(R.id.submit).setOnClickListener {
            if (QuickClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            when (mFrom) {
                "shared" -> {
                    sharedOrder()
                }
                "charter" -> {
                    charterOrder()
                }
            }
        }
    }

    /**
     * Checks name and phone, then builds a charter order from the search segments and the chosen
     * aircraft; each failed check shows a toast and stops before the presenter is called.
     */
    private fun charterOrder() {
        if (findViewById<AppCompatEditText>(R.id.name_et).text.isNullOrEmpty()) {
            ToastUtil.showShort(getString(R.string.please_input_name))
            return
        } else if (!findViewById<AppCompatEditText>(R.id.name_et).text.toString()
                .isLetterOrChinese()
        ) {
            ToastUtil.showShort("姓名须是汉字或字母")
            return
        }

        if (findViewById<AppCompatEditText>(R.id.phone_et).text.isNullOrEmpty()) {
            ToastUtil.showShort(getString(R.string.please_input_phone))
            return
        } else if (findViewById<TextView>(R.id.phone_place).text.toString() == "+86") {
            // Only "+86" numbers get a format check: they must start with "1" and be 11
            // characters, so "13800000000" passes and "1380000000" fails. The empty check above
            // ensures substring(0, 1) has a character to read.
            if (!(findViewById<AppCompatEditText>(R.id.phone_et).text.toString().substring(0,
                    1
                ) == "1" && findViewById<AppCompatEditText>(R.id.phone_et).text.toString().length == 11)
            ) {
                ToastUtil.showShort("请输入正确的手机号")
                return
            }
        }

        // The order note is the free-text message followed by each checked tag, each ending in a
        // comma; the last comma is cut off below.
        val messageStr = StringBuilder()
        if (findViewById<AppCompatEditText>(R.id.message_et).text.isNullOrEmpty().not()) {
            messageStr.append("${findViewById<AppCompatEditText>(R.id.message_et).text},")
        }

        tagAdapter?.data?.apply {
            for (tag in this) {
                if (tag.isChecked == true) {
                    messageStr.append("${tag.name},")
                }
            }
        }


        var segmentList = ArrayList<SegmentInfo>()

        // One SegmentInfo per leg of the searched route, in the order the search gave them.
        mParameter?.use_list?.apply {
            for (segment in this) {
                segmentList.add(
                    SegmentInfo(
                        segment.departure_airport_id,
                        segment.destination_airport_id,
                        segment.mDate
                    )
                )
            }
        }

        val aircraftId = mAirplane?.aircraft_id
        // The aircraft price goes through toInt before it is turned into text for estimated_price.
        val usePrice = mAirplane?.use_price?.toInt().toString()
        val name = findViewById<AppCompatEditText>(R.id.name_et).text.toString()
        val phone_place =
            findViewById<TextView>(R.id.phone_place).text.toString().replace("+", "")
        val phone = findViewById<AppCompatEditText>(R.id.phone_et).text.toString()
        // With the note "hi" and the tag "有老人" checked, messageStr is "hi,有老人," and message
        // becomes "hi,有老人".
        val message =
            if (messageStr.isNotEmpty()) messageStr.substring(0, messageStr.length - 1) else ""
        // The charter passenger count comes from the search's seat_min_number, not from a
        // passenger list.
        val number = mParameter?.seat_min_number

        // Charter orders carry type "4" and a flight_plan but no passenger list or luggage fields.
        val order = CreateOrderParameter(
            type = "4",
            client_type = "3",
            from_id = "1",
            channel_id = "0",
            aircraft_id = aircraftId,
            estimated_price = usePrice,
            passenger_num = number,
            contact_name = name,
            contact_country_code = phone_place,
            contact = phone,
            extra_info = message,
            flight_plan = segmentList
        )
        mPresenter?.createOrder(order)
    }

    /**
     * Runs its checks in a fixed order (agreement box, passengers, name, phone, luggage count,
     * luggage weight) and stops at the first failure with a toast, so only a fully valid form
     * reaches createOrder.
     */
    private fun sharedOrder() {
        // Only the shared path requires the agreement checkbox; charterOrder does not check it.
        if (findViewById<CheckBox>(R.id.cb).isChecked.not()) {
            ToastUtil.showShort("请阅读并同意安全须知和行李须知")
            return
        }

        if (passengers.isEmpty()) {
            ToastUtil.showShort("请选择乘机人")
            return
        }

        if (findViewById<AppCompatEditText>(R.id.name_et).text.isNullOrEmpty()) {
            ToastUtil.showShort(getString(R.string.please_input_name))
            return
        } else if (!findViewById<AppCompatEditText>(R.id.name_et).text.toString()
                .isLetterOrChinese()
        ) {
            ToastUtil.showShort("姓名须是汉字或字母")
            return
        }

        if (findViewById<AppCompatEditText>(R.id.phone_et).text.isNullOrEmpty()) {
            ToastUtil.showShort(getString(R.string.please_input_phone))
            return
        } else if (findViewById<TextView>(R.id.phone_place).text.toString() == "+86") {
            if (!(findViewById<AppCompatEditText>(R.id.phone_et).text.toString().substring(0,
                    1
                ) == "1" && findViewById<AppCompatEditText>(R.id.phone_et).text.toString().length == 11)
            ) {
                ToastUtil.showShort("请输入正确的手机号")
                return
            }
        }

        // Limits grow with the passenger count: two passengers allow up to 6 pieces.
        if (findViewById<AppCompatEditText>(R.id.luggage_et).text.isNullOrEmpty()) {
            ToastUtil.showShort(getString(R.string.please_input_luggage_num))
            return
        } else if (findViewById<AppCompatEditText>(R.id.luggage_et).text.toString()
                .toInt() > passengers.size * 3
        ) {
            ToastUtil.showShort("每人最多3件行李")
            return
        }

        // Two passengers allow up to 80 kg in total.
        if (findViewById<AppCompatEditText>(R.id.weight_et).text.isNullOrEmpty()) {
            ToastUtil.showShort(getString(R.string.please_input_luggage_weight))
            return
        } else if (findViewById<AppCompatEditText>(R.id.weight_et).text.toString()
                .toInt() > passengers.size * 40
        ) {
            ToastUtil.showShort("每人最多40kg行李")
            return
        }

        val passengerList = ArrayList<PassengerParameter>()
        // Each passenger is sent with the seat picked on the passenger screen; a passenger without
        // seatInfo is sent with null seat fields.
        for (ps in passengers) {
            passengerList.add(
                PassengerParameter(
                    user_credentials_id = ps.user_credentials_id,
                    seat_id = ps.seatInfo?.flight_seat_id,
                    seat_number = ps.seatInfo?.name
                )
            )
        }
        val messageStr = StringBuilder()
        if (findViewById<AppCompatEditText>(R.id.message_et).text.isNullOrEmpty().not()) {
            messageStr.append("${findViewById<AppCompatEditText>(R.id.message_et).text},")
        }

        tagAdapter?.data?.apply {
            for (tag in this) {
                if (tag.isChecked == true) {
                    messageStr.append("${tag.name},")
                }
            }
        }

        val flightId = mFlightInfo?.flight_id
        val aircraftId = mAirplane?.aircraft_id

        val name = findViewById<AppCompatEditText>(R.id.name_et).text.toString()
        val phone_place =
            findViewById<TextView>(R.id.phone_place).text.toString().replace("+", "")
        val phone = findViewById<AppCompatEditText>(R.id.phone_et).text.toString()
        val message =
            if (messageStr.isNotEmpty()) messageStr.substring(0, messageStr.length - 1) else ""

        val luggage_num = findViewById<AppCompatEditText>(R.id.luggage_et).text.toString()
        val luggage_weight = findViewById<AppCompatEditText>(R.id.weight_et).text.toString()
        // The passenger count is the number of selected passengers, sent as text.
        val passenger_num = "${passengerList.size}"

        // Shared orders carry type "2", the flight id, the passenger list and the luggage totals.
        val order = CreateOrderParameter(
            type = "2",
            client_type = "3",
            from_id = "1",
            channel_id = "0",
            flight_id = flightId,
            aircraft_id = aircraftId,
            contact_name = name,
            contact_country_code = phone_place,
            contact = phone,
            extra_info = message,
            baggage_num = luggage_num,
            baggage_weight = luggage_weight,
            passenger = passengerList,
            passenger_num = passenger_num
        )

        mPresenter?.createOrder(order)

    }

    /**
     * Fills the flight card from mFlightInfo and opens the passenger picker; called only in shared
     * mode, after mFlightInfo is read.
     */
    @SuppressLint("SetTextI18n")
    private fun showShared() {
        // The flight card, passenger section and contact heading are made visible here, so charter
        // mode shows none of them.
        findViewById<ConstraintLayout>(R.id.flight_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.dpt_city).text = mFlightInfo?.departure_airport_city
        findViewById<TextView>(R.id.arr_city).text = mFlightInfo?.destination_airport_city
        // A missing time is passed to StringUtils as "", not null, and shows as "-" and no date.
        findViewById<TextView>(R.id.dpt_time).text = StringUtils.getTime(mFlightInfo?.departure_time ?: "")
        findViewById<TextView>(R.id.arr_time).text = StringUtils.getTime(mFlightInfo?.destination_time ?: "")
        findViewById<TextView>(R.id.dpt_date).text = StringUtils.getDate(mFlightInfo?.departure_time ?: "")
        findViewById<TextView>(R.id.arr_date).text = StringUtils.getDate(mFlightInfo?.destination_time ?: "")

        // Both times must be in "yyyy-MM-dd HH:mm:ss". A departure on the 1st and an arrival on
        // the 2nd give 1, which shows "+1". A value of 0 or less hides the badge, as does a
        // missing time.
        val plus1 = if (mFlightInfo?.departure_time.isNullOrEmpty() || mFlightInfo?.destination_time.isNullOrEmpty()) 0L
        else DateUtils.getDayDistance(
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mFlightInfo?.departure_time ?: ""),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mFlightInfo?.destination_time ?: "")
        )

        // The text is set even when the badge is hidden, since visibility alone decides whether it
        // shows.
        findViewById<TextView>(R.id.plus1).text = "+$plus1"
        findViewById<TextView>(R.id.plus1).visibility = if (plus1 > 0) View.VISIBLE else View.GONE

        // Remaining seats are shown as given by the flight; a null flight shows "null".
        findViewById<TextView>(R.id.seat_num).text = "剩余席位： ${mFlightInfo?.remainder_num}"
        findViewById<TextView>(R.id.model).text = mFlightInfo?.model

        // Sends the flight and the current selection to the passenger list and waits for a result
        // under request code 100.
        findViewById<TextView>(R.id.add_passenger).setOnClickListener {
            val intent = Intent(mContext, PassengerListActivity::class.java)
            intent.putExtra("title", "选择乘机人")
            intent.putExtra("m_date", mFlightInfo)
            intent.putExtra("m_data", passengers)
            startActivityForResult(intent, 100)
        }
        findViewById<ConstraintLayout>(R.id.passenger_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.contact_text).visibility = View.VISIBLE
    }


    /**
     * Any result with RESULT_OK and an "m_data" extra replaces the passenger list and builds a new
     * adapter; the request code is not checked, and a null list becomes an empty one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("m_data")) {
                passengers = data.getParcelableArrayListExtra("m_data") ?: ArrayList()
                // The adapter's delete callback removes the row and rebinds every remaining row
                // from position 0.
                passengerAdapter = ReservePassengerAdapter(passengers) { position ->
                    passengerAdapter?.remove(position)
                    passengerAdapter?.notifyItemRangeChanged(0, passengerAdapter?.data?.size ?: 0)
                }
                findViewById<RecyclerView>(R.id.passenger_rv).layoutManager =
                    LinearLayoutManager(mContext)
                findViewById<RecyclerView>(R.id.passenger_rv).adapter = passengerAdapter
            }
        }
    }

    /**
     * Opens the confirmation screen with the mode and the server reply; this screen stays open
     * until the "order_success" event arrives.
     */
    override fun orderSuccess(orderResponse: OrderResponse?) {
        val intent = Intent(mContext, OrderSuccessActivity::class.java)
        intent.putExtra("m_from", mFrom)
        intent.putExtra("m_data", orderResponse)
        startActivity(intent)
    }


    /**
     * EventBus subscriber run on the main thread; only the exact string "order_success" closes
     * this screen, and every other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str: String) {
        when (str) {
            "order_success" -> {
                finish()
            }
        }
    }

}
