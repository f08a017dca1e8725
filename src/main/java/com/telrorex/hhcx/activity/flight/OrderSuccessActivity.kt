/*
 * Shows the confirmation screen after an order is placed and sends the user onward. initView posts
 * order_success, reads the source tag from the m_from extra and the OrderResponse from m_data, and
 * adjusts the heading and contact text for the charter, card, good and shared sources. view_order
 * opens the matching detail screen with the order id, posts to_order_detail and closes this
 * screen, while to_home opens MainActivity instead. mFrom is set in initView and read again later
 * inside the click listener.
 */
package com.telrorex.hhcx.activity.flight

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.activity.card.CardOrderDetailActivity
import com.telrorex.hhcx.activity.good.GoodOrderDetailActivity
import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.model.flight.OrderResponse
import com.jaeger.library.StatusBarUtil

import org.greenrobot.eventbus.EventBus

class OrderSuccessActivity : BaseActivity() {
    private var mOrderResponse: OrderResponse? = null
    var mFrom= ""
    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        // Posted on every initView call before the extras are read, so subscribers get it whatever
        // the source tag is.
        EventBus.getDefault().post("order_success")
        // A missing extra becomes an empty string. That matches no branch below, so the layout's
        // own texts stay in place.
        mFrom= intent.getStringExtra("m_from") ?: ""
        // Stays null if no parcelable was passed, and the order id sent on later is then null as
        // well.
        mOrderResponse= intent.getParcelableExtra("m_data")
        when(mFrom){
            "charter"->{
                findViewById<TextView>(R.id.success).text="包机需求提交成功"
                findViewById<TextView>(R.id.contact_you).text="24小时内会人专人联系您"
            }
            "card"->{
                // Only the card source posts vip_success in addition to order_success.
                EventBus.getDefault().post("vip_success")
                findViewById<TextView>(R.id.success).text="订单提交成功"
                findViewById<TextView>(R.id.contact_you).visibility= View.GONE
            }
            "good"->{
                findViewById<TextView>(R.id.success).text="订单提交成功"
                findViewById<TextView>(R.id.contact_you).visibility= View.GONE
            }
            "shared"->{
                findViewById<TextView>(R.id.success).text= "订单提交成功"
                findViewById<TextView>(R.id.contact_you).visibility= View.GONE
            }
        }

        findViewById<TextView>(R.id.view_order).setOnClickListener {
            when(mFrom){
                "shared"->{
                    // Inside this branch, this local intent shadows the activity's own intent
                    // property.
                    val intent = Intent(mContext, FlightOrderDetailActivity::class.java)
                    intent.putExtra("m_data", mOrderResponse?.order_id)
                    mContext.startActivity(intent)
                    EventBus.getDefault().post("to_order_detail")
                    finish()
                }
                "charter"->{
                    val intent = Intent(mContext, FlightOrderDetailActivity::class.java)
                    intent.putExtra("m_data", mOrderResponse?.order_id)
                    mContext.startActivity(intent)
                    EventBus.getDefault().post("to_order_detail")
                    finish()
                }
                "good"->{
                    val intent = Intent(mContext, GoodOrderDetailActivity::class.java)
                    intent.putExtra("m_data", mOrderResponse?.order_id)
                    mContext.startActivity(intent)
                    EventBus.getDefault().post("to_order_detail")
                    finish()
                }
                "card"->{
                    val intent = Intent(mContext, CardOrderDetailActivity::class.java)
                    intent.putExtra("m_data", mOrderResponse?.order_id)
                    mContext.startActivity(intent)
                    EventBus.getDefault().post("to_order_detail")
                    finish()
                }else->{
                EventBus.getDefault().post("to_order_detail")
                finish()
            }
            }

        }
        findViewById<TextView>(R.id.to_home).setOnClickListener {
            // Unlike the view_order path, this does not post to_order_detail.
            startActivity(Intent(mContext, MainActivity::class.java))
            finish()
        }

    }

    override fun getContentResId()= R.layout.activity_submit_detail
}
