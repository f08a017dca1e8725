/*
 * Shows a shipment-tracking page for an order. It reads the order and the tracking data from
 * intent extras, fills the header views and lists the tracking entries in a RecyclerView, while
 * the back icon closes the activity.
 */
package com.telrorex.hhcx.activity.good

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.good.ExpInfoAdapter
import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.good.ExpResponse
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.StringUtils
import com.jaeger.library.StatusBarUtil
import java.util.Collections

class ExpInfoActivity : BaseActivity() {
    var mExpInfo: ExpResponse? = null
    var mOrderInfo: OrderDetailInfo? = null
    override fun getContentResId(): Int {
        return R.layout.activity_view_exp
    }

    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        // The order comes under the key m_data and the tracking data under m_date. Either may be
        // absent, which leaves its field null and its views blank.
        if (intent.hasExtra("m_data")) {
            mOrderInfo = intent.getParcelableExtra("m_data")
        }
        if (intent.hasExtra("m_date")) {
            mExpInfo = intent.getParcelableExtra("m_date")
        }


        // With no order or no pics the path is the image host alone.
        ImageUtil.displayImage(findViewById<ImageView>(R.id.pic), AppConfig.ImgHostUrl + (mOrderInfo?.goodsData?.pics?.firstOrNull() ?: ""), 0)
        findViewById<TextView>(R.id.company).text = mExpInfo?.company
        findViewById<TextView>(R.id.tel).text = mExpInfo?.website_phone
        findViewById<TextView>(R.id.status).text = StringUtils.getExpStatus(mExpInfo?.status_detail ?: "")
        findViewById<TextView>(R.id.no).text = mExpInfo?.no
        // Reverses the list in place, so the entries appear in the opposite order to how they
        // arrived, and the parcelled object itself is changed.
        mExpInfo?.list?.let { Collections.reverse(it) }
        // With no tracking data, the adapter is given a null list.
        val adapter = ExpInfoAdapter(mExpInfo?.list)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter


    }

}
