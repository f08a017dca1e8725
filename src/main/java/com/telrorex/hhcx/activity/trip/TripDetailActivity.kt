/*
 * Shows one trip's segments and passengers, and lets the user save the screen as an image.
 * initView attaches a TripDetailPresenter and requests the trip. It uses the "m_data" and "m_date"
 * extras as order id and flight id, or empty strings when they are absent. The presenter's
 * observer calls detailSuccess with the result. detailSuccess decrypts each passenger's
 * credential, builds a passenger summary and binds the segment adapter. Only then does it attach
 * the save click handler, whose permission result goes to StoragePermissionObserver.
 */
package com.telrorex.hhcx.activity.trip

import android.Manifest
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.trip.TripDetailSegmentAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.trip.TripInfo
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.utils.AESCipher
import com.telrorex.hhcx.utils.UserManager
import com.tbruyelle.rxpermissions2.RxPermissions

import java.lang.StringBuffer

/**
 * 行程详情
 */
class TripDetailActivity : BaseMvpActivity<TripDetailContract.View, TripDetailPresenter>(), TripDetailContract.View {

    private var mPresenter: TripDetailPresenter? = null

    override fun getContentResId() = R.layout.activity_trip_detail

    override fun initView() {
        mPresenter = TripDetailPresenter().apply { attachView(this@TripDetailActivity) }

        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }

        setToolBar()

        mPresenter?.getTripDetail(intent.getStringExtra("m_data")?: "", intent.getStringExtra("m_date")?: "")
    }

    override fun detailSuccess(trip: TripInfo?) {
        val passengerList = ArrayList<CertificateInfo>()
        // A null trip or passenger list leaves passengerList empty, and passengers with a null
        // credential are skipped. Each passenger's seat_number is copied onto its credential, so
        // the summary can read everything from one object.
        trip?.passenger?.forEach {
            // credential data is encrypted with the user token
            it.credential?.passengerInfo =
                    Gson().fromJson(AESCipher.aesDecryptString(it.credential?.data,
                            UserManager.getUserToken(), it.credential?.iv),
                            PassengerInfoTypeToken().type)
            it.credential?.seat_number = it.seat_number
            it.credential?.let { credential ->
                passengerList.add(credential)
            }
        }
        // Builds numbered lines with no trailing newline. For example, passenger A with seat 12
        // and passenger B with no seat give "1.A\r\r\r\r座位号：12\n2.B".
        val buffer = StringBuffer()
        for (i in 0 until passengerList.size) {
            buffer.append(i + 1).append(".").append(passengerList[i].passengerInfo?.realname)
            if (!passengerList[i].seat_number.isNullOrEmpty()) {
                buffer.append("\r\r\r\r座位号：").append(passengerList[i].seat_number)
            }
            if (i != passengerList.size - 1) {
                buffer.append("\n")
            }
        }

        val adapter = TripDetailSegmentAdapter(trip?.segment_list ?: ArrayList(),
                if (trip?.type == "2") buffer.toString() else "")
        findViewById<RecyclerView>(R.id.seg_rv).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.seg_rv).adapter = adapter

        findViewById<TextView>(R.id.save).setOnClickListener {
            RxPermissions(mContext)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(StoragePermissionObserver(this, mContext))
        }
    }
}
