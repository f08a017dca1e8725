/*
 * Shows the passengers of one trip. initView attaches a TripDetailPresenter and requests the trip
 * using two intent extras, and the presenter answers through detailSuccess. There each passenger's
 * credential is decoded into a PassengerInfo, given the seat number and trip status, and listed in
 * a RecyclerView through TripDetailPassengerAdapter.
 */
package com.telrorex.hhcx.activity.trip

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.flight.TripDetailPassengerAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.passenger.PassengerInfo
import com.telrorex.hhcx.model.trip.TripInfo
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.utils.AESCipher
import com.telrorex.hhcx.utils.UserManager
import com.jaeger.library.StatusBarUtil

class TripPassengerActivity : BaseMvpActivity<TripDetailContract.View, TripDetailPresenter>(), TripDetailContract.View {

    private var mPresenter: TripDetailPresenter? = null

    override fun initView() {
        mPresenter = TripDetailPresenter()
        mPresenter?.attachView(this)

        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }

        StatusBarUtil.setLightMode(mContext)

        // orEmpty turns a missing extra into an empty string, so the request is still sent when
        // either value is absent.
        mPresenter?.getTripDetail(this.intent.getStringExtra("m_data").orEmpty(),this.intent.getStringExtra("m_date").orEmpty())
    }

    override fun getContentResId(): Int {
        return R.layout.activity_trip_passenger
    }

    override fun onDestroy() {
        mPresenter?.detachView()
        super.onDestroy()
    }

    /**
     * A null trip or passenger list leaves passengerList empty, so the RecyclerView is still bound
     * but shows no rows.
     */
    override fun detailSuccess(trip: TripInfo?) {
        val passengerList= ArrayList<CertificateInfo>()
        trip?.passenger?.forEach {
            // The credential's data is passed to AESCipher.aesDecryptString with the current user
            // token and the credential's own iv, and Gson parses the resulting string into a
            // PassengerInfo stored back on that credential.
            it.credential?.passengerInfo= Gson().fromJson(AESCipher.aesDecryptString(it.credential?.data, UserManager.getUserToken(),it.credential?.iv), object :
                TypeToken<PassengerInfo>() {}.type)
            it.credential?.seat_number=it.seat_number
            it.credential?.tripStatus=it.trip_status
            // Passengers without a credential are skipped, so there can be fewer rows than
            // passengers: three passengers with one null credential give two rows.
            it.credential?.let { credential -> passengerList.add(credential) }
        }

        val passengerAdapter= TripDetailPassengerAdapter(passengerList)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager= LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_view).adapter=passengerAdapter
    }
}
