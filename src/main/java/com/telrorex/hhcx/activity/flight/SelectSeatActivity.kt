/*
 * Shows an aircraft seat map loaded through SelectSeatPresenter and lets the user give each
 * passenger one seat, then returns the passenger list with the seats filled in. initView reads the
 * passengers and the flight id from the intent and asks the presenter for the seats. seatSuccess
 * places the aircraft image, marks the passengers' current seats as "take", draws the seats and
 * sets up the confirm button. Each seat tap goes to setSeat. With one passenger the seat is
 * assigned directly; with more, an in-layout dialog asks which passenger gets it. Every change
 * edits seat_status on the shared SeatInfo objects in mSeatResponse and passengers, then redraws
 * all seats through initSeat.
 */
package com.telrorex.hhcx.activity.flight

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.passenger.SeatPassengerAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.flight.SeatInfo
import com.telrorex.hhcx.model.flight.SeatResponse
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.ToastUtil
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_select_seat.*

class SelectSeatActivity : BaseMvpActivity<SelectSeatContract.View, SelectSeatPresenter>(), SelectSeatContract.View {

    // Created and attached in initView; seatSuccess is called back through it once the seat data
    // arrives.
    private var mPresenter: SelectSeatPresenter? = null
    // Each entry's seatInfo holds the seat assigned to that passenger; the same list goes back to
    // the caller under "m_data" on confirm.
    private var passengers = ArrayList<CertificateInfo>()
    // Its seats' seat_status values are changed in place as selections change, and every redraw
    // reads them.
    var mSeatResponse: SeatResponse? = null
    // Offset that centres the aircraft image horizontally; it is added to every seat_x so the
    // seats line up with the image.
    var leftMargin = 0

    override fun getContentResId(): Int {
        return R.layout.activity_select_seat
    }

    override fun initView() {

        back_iv.setOnClickListener { finish() }

        setToolBar()

        StatusBarUtil.setLightMode(mContext)

        // A missing extra gives an empty list, so confirm finds no unseated passenger.
        passengers = intent?.getParcelableArrayListExtra<CertificateInfo>("m_data") ?: ArrayList()

        mPresenter = SelectSeatPresenter()
        mPresenter?.attachView(this)
        // A missing "id" extra is sent as an empty string.
        mPresenter?.getSeatData(intent.getStringExtra("id") ?: "")
    }

    override fun seatSuccess(it: SeatResponse?) {
        mSeatResponse = it

        // Example: a 1080 px screen and a 900 px image give (1080 - 900) / 2 = 90. A missing width
        // counts as 0, so the margin becomes half the screen width.
        leftMargin = (resources.displayMetrics.widthPixels - (mSeatResponse?.aircraft_framework_image_w ?: 0)) / 2

        // The image view gets the exact pixel size from the response; a missing value gives 0.
        val layoutParams = RelativeLayout.LayoutParams(mSeatResponse?.aircraft_framework_image_w ?: 0, mSeatResponse?.aircraft_framework_image_h ?: 0)

        layoutParams.setMargins(leftMargin, 0, 0, 0)

        iv.layoutParams = layoutParams

        ImageUtil.displayImage(iv, AppConfig.ImgHostUrl + mSeatResponse?.aircraft_framework_image)

        // mark seats already held by the passengers
        mSeatResponse?.seats?.forEach {

            for (passenger in passengers) {
                // Matching is by flight_seat_id, and the server status is overwritten, so a
                // passenger's existing seat shows as selected and can be deselected.
                if (it.flight_seat_id == passenger.seatInfo?.flight_seat_id) {

                    it.seat_status = "take"

                }
            }

        }

        initSeat()

        // Wired only after the data arrives, so confirm does nothing before then.
        confirm.setOnClickListener {

            // Stops at the first passenger without a seat and names that passenger in the toast.
            for (passenger in passengers) {
                if (passenger.seatInfo == null) {
                    ToastUtil.showShort("您还没有为" + passenger.passengerInfo?.realname + "选座")
                    return@setOnClickListener
                }
            }

            val intent = Intent()
            // Sends back the same list, now with every seatInfo filled.
            intent.putExtra("m_data", passengers)

            setResult(Activity.RESULT_OK, intent)
            finish()

        }
    }

    private fun initSeat() {
        // Rebuilds every seat view from the current statuses; each selection change ends with this
        // call.
        layout.removeAllViews()

        mSeatResponse?.seats?.forEach { addView(it) }
    }

    // Seats are placed absolutely at seat_x + leftMargin and seat_y. For example, seat_x 40 with
    // leftMargin 90 gives a left margin of 130 px.
    private fun addView(seat: SeatInfo?) {
        val iv = ImageView(mContext)
        val layoutParams = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // A null seat is placed at 0,0.
        layoutParams.setMargins(if (seat != null) seat.seat_x + leftMargin else 0, seat?.seat_y ?: 0, 0, 0)

        iv.layoutParams = layoutParams

        // "0" free, "take" chosen here, "1" locked, "2" taken by others
        when (seat?.icon_type) {
            "1-3" -> {
                // Inside a matched icon_type branch, seat cannot be null. A status outside the
                // four handled values leaves the view with no image.
                when (seat.seat_status) {
                    "0" -> iv.setImageResource(R.mipmap.unselected_1_3)
                    "take" -> iv.setImageResource(R.mipmap.selected_1_3)
                    "1" -> iv.setImageResource(R.mipmap.locked_1_3)
                    "2" -> iv.setImageResource(R.mipmap.other_1_3)
                }
            }
            "2-3" -> {
                when (seat.seat_status) {
                    "0" -> iv.setImageResource(R.mipmap.unselected_2_3)
                    "take" -> iv.setImageResource(R.mipmap.selected_2_3)
                    "1" -> iv.setImageResource(R.mipmap.locked_2_3)
                    "2" -> iv.setImageResource(R.mipmap.other_2_3)
                }
            }
            "2-1" -> {
                when (seat.seat_status) {
                    "0" -> iv.setImageResource(R.mipmap.unselected_2_1)
                    "take" -> iv.setImageResource(R.mipmap.selected_2_1)
                    "1" -> iv.setImageResource(R.mipmap.locked_2_1)
                    "2" -> iv.setImageResource(R.mipmap.other_2_1)
                }
            }
            "3-4" -> {
                when (seat.seat_status) {
                    "0" -> iv.setImageResource(R.mipmap.unselected_3_4)
                    "take" -> iv.setImageResource(R.mipmap.selected_3_4)
                    "1" -> iv.setImageResource(R.mipmap.locked_3_4)
                    "2" -> iv.setImageResource(R.mipmap.other_3_4)
                }
            }
            "3-2" -> {
                when (seat.seat_status) {
                    "0" -> iv.setImageResource(R.mipmap.unselected_3_2)
                    "take" -> iv.setImageResource(R.mipmap.selected_3_2)
                    "1" -> iv.setImageResource(R.mipmap.locked_3_2)
                    "2" -> iv.setImageResource(R.mipmap.other_3_2)
                }
            }
            "1-1" -> {
                when (seat.seat_status) {
                    "0" -> iv.setImageResource(R.mipmap.unselected_1_1)
                    "take" -> iv.setImageResource(R.mipmap.selected_1_1)
                    "1" -> iv.setImageResource(R.mipmap.locked_1_1)
                    "2" -> iv.setImageResource(R.mipmap.other_1_1)
                }
            }
        }

        // The view is added even when no image was set, so it can still be tapped.
        layout.addView(iv)

        // The listener keeps this exact SeatInfo instance from mSeatResponse.seats, so status
        // changes made in setSeat show up in the next redraw.
        iv.setOnClickListener { setSeat(seat) }
    }

    // Only "take" and "0" react; taps on "1" or "2" seats do nothing.
    private fun setSeat(seat: SeatInfo?) {
        // With one passenger, no dialog is needed because there is only one possible owner.
        if (passengers.size == 1) {

            when {
                seat?.seat_status == "take" -> {
                    seat.seat_status = "0"
                    passengers[0].seatInfo = null
                    initSeat()
                }
                seat?.seat_status == "0" -> {

                    // The passenger's previous seat is freed first, so a passenger holds only one
                    // seat. Example: a passenger on 12A taps 14C; 12A goes back to "0" and 14C
                    // becomes "take".
                    if (passengers[0].seatInfo != null) {
                        mSeatResponse?.seats?.forEach {
                            if (it.flight_seat_id == passengers[0].seatInfo?.flight_seat_id) {
                                it.seat_status = "0"
                            }
                        }
                    }

                    seat.seat_status = "take"
                    passengers[0].seatInfo = seat
                    initSeat()
                }
            }

        } else {

            when {
                // Tapping a taken seat frees it and clears it from whichever passenger held it.
                seat?.seat_status == "take" -> {
                    seat.seat_status = "0"

                    passengers.forEach {
                        if (it.seatInfo?.flight_seat_id == seat.flight_seat_id) {
                            it.seatInfo = null
                        }
                    }

                    initSeat()
                }
                // A free seat needs a passenger chosen in the dialog before it is assigned.
                seat?.seat_status == "0" -> {
                    showDialog(seat)
                }
            }

        }

    }

    // The dialog is a view in this layout, shown and hidden by visibility. Each opening builds a
    // new adapter and resets the listeners, so confirm acts on the most recently tapped seat.
    private fun showDialog(seat: SeatInfo?) {
        dialog.visibility = View.VISIBLE

        dialog_title.text = "为座位号" + seat?.name + "选择乘机人："

        dialog_close.setOnClickListener { dialog.visibility = View.GONE }

        val seatAdapter = SeatPassengerAdapter(passengers)

        recycle_view.layoutManager = LinearLayoutManager(mContext)
        recycle_view.adapter = seatAdapter

        // The tapped row index is stored in the adapter, and dialog_confirm reads it back.
        seatAdapter.setOnItemClickListener { _, _, position -> seatAdapter.choose = position }

        dialog_confirm.setOnClickListener {

            // A negative choose means no passenger has been picked yet.
            if (seatAdapter.choose < 0) {
                ToastUtil.showShort("请选择乘机人")
                return@setOnClickListener
            }

            // The chosen passenger's old seat is freed before the new one is given, keeping one
            // seat per passenger.
            if (passengers[seatAdapter.choose].seatInfo != null) {
                mSeatResponse?.seats?.forEach {
                    if (it.flight_seat_id == passengers[seatAdapter.choose].seatInfo?.flight_seat_id) {
                        it.seat_status = "0"
                    }
                }
            }

            seat?.seat_status = "take"

            passengers[seatAdapter.choose].seatInfo = seat

            initSeat()

            dialog.visibility = View.GONE

        }
    }

    override fun onBackPressed() {
        // An open dialog is closed first; only a second back press leaves the screen.
        if (dialog.visibility == View.VISIBLE) dialog.visibility = View.GONE
        else finish()
    }
}
