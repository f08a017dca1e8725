/*
 * Shows a list of previously used certificate holders that the caller passes in, and hands the
 * user's choice on to the bind-passenger screen. Tapping a row opens AddPassengerActivity with
 * that row's item and the forwarded card info. The complete button opens the same screen with only
 * the card info, so a new passenger can be entered. In both cases this screen finishes, so going
 * back skips it.
 */
package com.telrorex.hhcx.activity.passenger

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.passenger.PassengerAdapter
import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.user.CertificateInfo
import com.jaeger.library.StatusBarUtil
import java.util.ArrayList

class HistoryPassengerActivity : BaseActivity() {
    override fun getContentResId(): Int {
        return R.layout.activity_select_active_id
    }

    /**
     * Filled only from the "m_data" extra, and stays null if the caller sends none. In that case
     * the adapter is built with null.
     */
    var passengers: ArrayList<CertificateInfo>? = null
    /**
     * Card info read from the "m_date" extra and forwarded unchanged to the next screen under the
     * same key.
     */
    var mCardInfo: VipCardInfo? = null

    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        if (intent.hasExtra("m_data")) {
            passengers = intent.getParcelableArrayListExtra("m_data")
        }
        if (intent.hasExtra("m_date")) {
            mCardInfo = intent.getParcelableExtra("m_date")
        }
        val adapter = PassengerAdapter(passengers)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(mContext, AddPassengerActivity::class.java)
            intent.putExtra("title", "绑定乘机人")
            intent.putExtra("m_data", adapter.getItem(position))
            intent.putExtra("m_date", mCardInfo)
            startActivity(intent)
            // Finishing right after the start replaces this screen in the back stack instead of
            // stacking on it.
            finish()
        }
        findViewById<TextView>(R.id.complete).setOnClickListener {
            val intent = Intent(mContext, AddPassengerActivity::class.java)
            intent.putExtra("title", "绑定乘机人")
            intent.putExtra("m_date", mCardInfo)
            startActivity(intent)
            finish()

        }
    }

}
