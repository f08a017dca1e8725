/*
 * Shows the user's VIP cards and opens the follow-up screens. initView attaches a MyCardPresenter
 * and loads the cards. cardSuccess fills the list and sets the reserve button's label, which the
 * click handler later reads to pick its target. Tapping a card whose status is "0" asks the
 * presenter for certificates, and activeCerSuccess then opens either the add-passenger screen or
 * the history-passenger screen. A posted "active_success" string makes the list reload.
 */
package com.telrorex.hhcx.activity.card

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.flight.SharedTripActivity
import com.telrorex.hhcx.activity.passenger.AddPassengerActivity
import com.telrorex.hhcx.activity.passenger.HistoryPassengerActivity
import com.telrorex.hhcx.adapter.card.MyCardAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.passenger.PassengerInfo
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.utils.AESCipher
import com.telrorex.hhcx.utils.UserManager
import com.jaeger.library.StatusBarUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class MyCardActivity : BaseMvpActivity<MyCardContract.View, MyCardPresenter>(), MyCardContract.View {
    private var mPresenter: MyCardPresenter? = null

    override fun getContentResId(): Int =
            R.layout.activity_my_card

    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        mPresenter = MyCardPresenter()
        // attachView must come before getMyCard so the presenter has a view to deliver cardSuccess
        // to.
        mPresenter?.attachView(this)
        mPresenter?.getMyCard()

        // The target depends on the label cardSuccess last set. The label for a non-empty list
        // opens SharedTripActivity and closes this screen. The other label opens
        // CardDetailActivity and leaves this screen underneath.
        findViewById<TextView>(R.id.reserve).setOnClickListener {
            if (findViewById<TextView>(R.id.reserve).text == "立即预约航线") {
                startActivity(Intent(mContext, SharedTripActivity::class.java))
                finish()
            } else if (findViewById<TextView>(R.id.reserve).text == "去购卡") {
                var intent = Intent(mContext, CardDetailActivity::class.java)
                intent.putExtra("m_data", kv.decodeString("card_id"))

                startActivity(intent)
            }


        }

    }

    override fun cardSuccess(cards: ArrayList<VipCardInfo>?) {
        // A new adapter is built on every load, so a reload after activation replaces the old
        // list. Item clicks act only on cards with status "0".
        val adapter1 = MyCardAdapter(cards) {
            if (it.status == "0") {//未激活
                mPresenter?.getActiveCer(it)
            }
        }
        findViewById<RecyclerView>(R.id.card_rv).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.card_rv).adapter = adapter1

        adapter1.setEmptyView(View.inflate(mContext, R.layout.no_record_layout, null)) //没有数据时显示Empty View
        // A null list fails this check, since null == true is false, so it gets the same label as
        // a non-empty list.
        if (cards?.isEmpty() == true) {
            findViewById<TextView>(R.id.reserve).text = "去购卡"
        } else {
            findViewById<TextView>(R.id.reserve).text = "立即预约航线"
        }
    }

    override fun activeCerSuccess(certificates: ArrayList<CertificateInfo>?, vipCardInfo: VipCardInfo) {
        if (certificates == null || certificates.isEmpty()) {
            var intent = Intent(mContext, AddPassengerActivity::class.java)
            intent.putExtra("title", "绑定乘机人")
            intent.putExtra("m_date", vipCardInfo)
            startActivity(intent)
        } else {
            // Each certificate's data is decrypted with the user token and its own iv, then parsed
            // into its passengerInfo field before the list is handed on.
            certificates.forEach {
                it.passengerInfo = Gson().fromJson(AESCipher.aesDecryptString(it.data, UserManager.getUserToken(), it.iv),
                        object :
                                TypeToken<PassengerInfo>() {}.type)
            }
            var intent = Intent(mContext, HistoryPassengerActivity::class.java)
            intent.putExtra("m_data", certificates)
            intent.putExtra("m_date", vipCardInfo)
            startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str: String) {
        // Any other string posted on the bus is ignored.
        if (str == "active_success") {//激活成功
            mPresenter?.getMyCard()
        }
    }
}
