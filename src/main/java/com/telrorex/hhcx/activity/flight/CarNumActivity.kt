/*
 * Lets the user edit two vehicle plate numbers and returns them to the caller. Both fields are
 * prefilled from an OrderDetailInfo's flight data. On confirm it ignores rapid repeat taps and
 * requires both fields to be non-empty. It then sets RESULT_OK, with the send plate as "data1" and
 * the receive plate as "data2", and finishes.
 */
package com.telrorex.hhcx.activity.flight

import android.content.Intent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.ToastUtil
import wang.relish.vehicleedittext.VehicleEditText

class CarNumActivity: BaseActivity() {

    private var mOrderInfo: OrderDetailInfo? = null

    override fun getContentResId(): Int {
        return R.layout.layout_car_number
    }

    override fun initView() {
        setToolBar()
        // Pan mode moves the window so the focused plate field stays visible above the keyboard,
        // instead of resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        findViewById<ImageView>(R.id.car_number_close).setOnClickListener {
            finish()
        }

        if (intent.hasExtra("m_data"))
            mOrderInfo = intent.getParcelableExtra("m_data")

        // With no order or no flight data, both fields receive null as their text.
        findViewById<VehicleEditText>(R.id.send_et).setText(mOrderInfo?.flightData?.departure_car_license)
        findViewById<VehicleEditText>(R.id.receive_et).setText(mOrderInfo?.flightData?.destination_car_license)

        findViewById<TextView>(R.id.car_number_confirm).setOnClickListener {
            // A tap that comes too soon after the last one returns early, so the checks and the
            // result do not run twice.
            if (QuickClickUtils.isFastClick())
                return@setOnClickListener

            if (findViewById<VehicleEditText>(R.id.send_et).text.toString().isEmpty()) {
                ToastUtil.showShort("请输入您的送机车牌号")
                return@setOnClickListener
            }

            // Checks run in order, so only the first empty field's message is shown.
            if (findViewById<VehicleEditText>(R.id.receive_et).text.toString().isEmpty()) {
                ToastUtil.showShort("请输入您的接机车牌号")
                return@setOnClickListener
            }

            // The caller reads the plates back by these two keys; renaming them here breaks the
            // caller.
            setResult(RESULT_OK, Intent().apply {
                putExtra("data1", findViewById<VehicleEditText>(R.id.send_et).text.toString())
                putExtra("data2", findViewById<VehicleEditText>(R.id.receive_et).text.toString())
            })

            finish()
        }
    }


}
