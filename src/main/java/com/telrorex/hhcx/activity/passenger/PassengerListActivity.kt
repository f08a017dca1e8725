/*
 * Lets the user pick passengers for a flight or manage saved ones. The title passed in chooses
 * between the two modes. Certificates loaded through the presenter are decrypted one by one with
 * the user token and the entry's IV. Entries the caller had already chosen are checked again, and
 * their seats are carried over. On complete, the presenter's quota check calls back canSuccess.
 * That either offers to buy a card, returns the list at once when seats are auto-assigned, or goes
 * through seat selection first. Results for request codes 100 and 101 reload the list, and 102
 * returns the seated passengers.
 */
package com.telrorex.hhcx.activity.passenger

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.card.CardDetailActivity
import com.telrorex.hhcx.activity.flight.SelectSeatActivity
import com.telrorex.hhcx.adapter.passenger.PassengerAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.flight.FlightInfo
import com.telrorex.hhcx.model.passenger.PassengerInfo
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.utils.AESCipher
import com.telrorex.hhcx.utils.LogUtil
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.UserManager
import com.jaeger.library.StatusBarUtil
import java.util.ArrayList

class PassengerListActivity : BaseMvpActivity<PassengerListContract.View, PassengerListPresenter>(), PassengerListContract.View {
    override fun getContentResId(): Int {
        return R.layout.activity_select_passenger
    }

    private var mFlightInfo: FlightInfo? = null
    private var mPresenter: PassengerListPresenter? = null
    /**
     * Checked entries collected on complete. The list is rebuilt on every tap and later replaced
     * by the seat screen's result.
     */
    private var passengers = ArrayList<CertificateInfo>()
    /**
     * Earlier choices from the caller, used only to pre-check reloaded entries and copy their
     * seats.
     */
    private var choosedPassengers = ArrayList<CertificateInfo>()
    var adapter: PassengerAdapter? = null

    override fun initView() {
        if (intent.hasExtra("m_data")) {
            choosedPassengers = intent.getParcelableArrayListExtra("m_data") ?: ArrayList()
        }
        if (intent.hasExtra("m_date")) {
            mFlightInfo = intent.getParcelableExtra("m_date")
        }
        findViewById<TextView>(R.id.title_tv).text = intent.getStringExtra("title") ?: "选择乘机人"
        // Mode is decided by comparing the title text. Only the default pick title shows this
        // button and lets row taps toggle selection.
        findViewById<TextView>(R.id.complete).visibility = if (findViewById<TextView>(R.id.title_tv).text == "选择乘机人") View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        mPresenter = PassengerListPresenter()
        mPresenter?.attachView(this)
        findViewById<TextView>(R.id.add_passenger).setOnClickListener {
            val intent = Intent(mContext, AddPassengerActivity::class.java)
            intent.putExtra("title", "添加证件")
            startActivityForResult(intent, 100)
        }
        mPresenter?.getPassenger(UserManager.getUserId(), mFlightInfo?.flight_id)
        findViewById<TextView>(R.id.complete).setOnClickListener {
            // Clearing first keeps repeated taps from adding the same entries twice.
            passengers.clear()
            adapter?.let {
                if (it.data != null) {
                    it.data.forEach {
                        if (it.isChecked) {
                            passengers.add(it)
                        }
                    }
                }
            }
            if (passengers.isEmpty()) {
                ToastUtil.showShort("请选择乘机人")
                return@setOnClickListener
            }
            mPresenter?.canOrderFlight()
        }
    }

    override fun passengerSuccess(passengers: ArrayList<CertificateInfo>?) {
        // Each entry's data is decrypted and parsed into PassengerInfo. This runs again on every
        // reload, because each reload delivers fresh objects.
        passengers?.forEach { info ->
            info.passengerInfo = Gson().fromJson<PassengerInfo>(AESCipher.aesDecryptString(info.data, UserManager.getUserToken(), info.iv), object : TypeToken<PassengerInfo>() {
            }.type)
            choosedPassengers.forEach { info1 ->
                LogUtil.e("mxb777", info.user_credentials_id + "===" + info1.user_credentials_id)
                // Matching is by user_credentials_id, so a pre-chosen entry is recognised even
                // though it is a different object.
                if (info.user_credentials_id == info1.user_credentials_id) {
                    info.seatInfo = info1.seatInfo
                    info.isChecked = true
                }
            }
        }
        // A new adapter is built on each load and replaces the old one. Any checks made by hand
        // before a reload are lost, unless they were among the caller's choices.
        adapter = PassengerAdapter(passengers, findViewById<TextView>(R.id.title_tv).text == "选择乘机人")
        adapter?.setOnItemClickListener { _, _, position ->
            if (findViewById<TextView>(R.id.title_tv).text == "选择乘机人") {
                // Only entries marked canOrder respond to a tap, and each tap flips the checked
                // flag.
                if (adapter?.getItem(position)?.canOrder == true) {
                    adapter?.getItem(position)?.isChecked = !(adapter?.getItem(position)?.isChecked
                            ?: true)
                    this.adapter?.notifyDataSetChanged()
                }
            } else {
                val intent = Intent(mContext, AddPassengerActivity::class.java)
                intent.putExtra("title", "我的乘机人")
                intent.putExtra("m_data", adapter?.getItem(position))
                startActivityForResult(intent, 101)
            }
        }
        findViewById<RecyclerView>(R.id.passenger_rv).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.passenger_rv).adapter = adapter
    }

    override fun canSuccess(num: Int) {
        this.passengers.let {
            // Example: num 2 with 3 selected opens the purchase dialog, while num 3 or more goes
            // on with the booking.
            if (num < it.size) {
                val builder = AlertDialog.Builder(mContext)
                builder.setMessage("所选人数大于可乘坐次数，请减少人数或者购买华航卡")
                builder.setPositiveButton("去购卡") { dialog, which ->
                    val intent = Intent(mContext, CardDetailActivity::class.java)
                    // The card id comes from the kv store under "card_id", not from this screen's
                    // data.
                    intent.putExtra("m_data", kv.decodeString("card_id"))
                    startActivity(intent)
                    finish()
                }
                builder.setNegativeButton("取消", null)
                builder.show()
            } else {
                // Only the string "1" skips seat selection. Any other value, or a missing flight,
                // goes to SelectSeatActivity.
                if (mFlightInfo?.auto_distribute_seat=="1"){
                    val intent =Intent()
                    intent.putExtra("m_data",passengers)
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                }else {
                    val intent = Intent(mContext, SelectSeatActivity::class.java)
                    intent.putExtra("id", mFlightInfo?.flight_id)
                    intent.putExtra("m_data", passengers)
                    startActivityForResult(intent, 102)
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Adding (100) or editing (101) a certificate reloads the list from the server.
            if (requestCode == 100 || requestCode == 101) {
                mPresenter?.getPassenger(UserManager.getUserId(), mFlightInfo?.flight_id)
            }
            if (requestCode == 102) {
                // A missing result list becomes an empty list, which is still returned to the
                // caller.
                passengers = data?.getParcelableArrayListExtra("m_data")?:ArrayList()
                val intent =Intent()
                intent.putExtra("m_data",passengers)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }
}
