/*
 * Collects a departure city, an arrival city and a date, then submits them as a custom requirement
 * through AddRequirementPresenter. The city fields and the date are filled from
 * FlightCityPickActivity and DateSelectActivity. Each is started with its own request code, and
 * onActivityResult routes its reply back. mDateStr is the only date state: it is shown as a date
 * and a weekday, passed to the picker and sent on submit. A successful submit opens
 * RequirementListActivity.
 */
package com.telrorex.hhcx.activity.flight

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.view.View
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.common.DateSelectActivity
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.utils.DateUtils
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_add_requirement.*

/**
 * 提交定制需求
 */
class AddRequirementActivity : BaseMvpActivity<AddRequirementContract.View,AddRequirementPresenter>(),AddRequirementContract.View {
    override fun getContentResId() = R.layout.activity_add_requirement

    // The request codes tell onActivityResult which field a returned result belongs to, so they
    // must stay distinct.
    companion object {
        const val DPT_CITY_REQ = 100
        const val ARR_CITY_REQ = 101
        const val DATE_REQ = 102
    }

    private var mPresenter:AddRequirementPresenter? = null
    // Starts as today's date from DateUtils and is replaced only by a date the picker returns.
    private var mDateStr = ""

    override fun initView() {
        back_iv.setOnClickListener(View.OnClickListener {
            finish()
        })
        setToolBar()

        StatusBarUtil.setLightMode(mContext)

        mPresenter = AddRequirementPresenter().apply {
            attachView(this@AddRequirementActivity)
        }

        dpt_city.setOnClickListener(View.OnClickListener {
            startActivityForResult(Intent(mContext, FlightCityPickActivity::class.java), DPT_CITY_REQ)
        })

        arr_city.setOnClickListener(View.OnClickListener {
            startActivityForResult(Intent(mContext, FlightCityPickActivity::class.java), ARR_CITY_REQ)
        })


        // The rotation and slide animations are only visual; the city texts are swapped at once,
        // not when the animation ends.
        exchange.setOnClickListener(View.OnClickListener {
            val animator = ObjectAnimator.ofFloat(
                exchange, "rotation",
                0f, 360f
            )
            animator.duration = 500
            animator.start()


            // Keyframes 0, 450, 0, 0 over 700 ms slide the departure view right and back; the
            // arrival view mirrors it with -450.
            val animator1 = ObjectAnimator.ofFloat(
                dpt_city, "translationX", 0f, 450f,0f,0f)
            animator1.duration = 700
            animator1.start()

            val animator2 = ObjectAnimator.ofFloat(
                arr_city, "translationX", 0f, -450f,0f,0f)
            animator2.duration = 700
            animator2.start()


            val start = dpt_city.text.toString()
            dpt_city.text = arr_city.text
            arr_city.text = start
        })

        mDateStr = DateUtils.getDayDate()
        dpt_date.text = StringUtils.getDate(mDateStr)
        week.text = StringUtils.getWeek(mDateStr)

        dpt_date.setOnClickListener(View.OnClickListener {
            val intent = Intent(mContext, DateSelectActivity::class.java)
            intent.putExtra("date",mDateStr)
            startActivityForResult(intent, DATE_REQ)
        })
        // The weekday label opens the same picker as the date, so either can be tapped.
        week.setOnClickListener(View.OnClickListener {
            val intent = Intent(mContext, DateSelectActivity::class.java)
            intent.putExtra("date",mDateStr)
            startActivityForResult(intent, DATE_REQ)
        })

        submit.setOnClickListener(View.OnClickListener {
            // Repeated taps inside the QuickClickUtils window are dropped, so one press cannot
            // submit twice.
            if(QuickClickUtils.isFastClick()) return@OnClickListener
            if (dpt_city.text.toString().isEmpty() || arr_city.text.toString().isEmpty()) {
                ToastUtil.showShort("请选择出发到达地")
                return@OnClickListener
            }
            // Names are compared as displayed text, so only an exact match counts as the same
            // city.
            if(dpt_city.text.toString() == arr_city.text.toString()){
                ToastUtil.showShort("出发到达地不能相同")
                return@OnClickListener
            }

            // The date goes first, matching the order of take_time, departure_city and
            // destination_city in the contract.
            mPresenter?.addRequirement(mDateStr,dpt_city.text.toString(),arr_city.text.toString())
        })

        view_custom.setOnClickListener(View.OnClickListener {
            startActivity(Intent(mContext, RequirementListActivity::class.java))
        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers and empty replies leave every field unchanged.
        if (data == null || resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            DPT_CITY_REQ -> {
                if (data.hasExtra("m_city")) {
                    // Only the part before the first "=" is shown, so "A=B" displays "A"; a value
                    // with no "=" is kept whole.
                    dpt_city.text = data.getStringExtra("m_city")?.split("=")?.get(0)
                }
            }
            ARR_CITY_REQ -> {
                if (data.hasExtra("m_city")) {
                    arr_city.text = data.getStringExtra("m_city")?.split("=")?.get(0)
                }
            }
            DATE_REQ -> {
                // If the date extra is missing, the old date is kept and the labels are redrawn
                // from it.
                mDateStr = data.getStringExtra("m_date")?:mDateStr
                dpt_date.text = StringUtils.getDate(mDateStr)
                week.text = StringUtils.getWeek(mDateStr)
            }
        }
    }

    override fun addSuccess() {
        ToastUtil.showShort("提交成功")
        // This screen stays on the back stack behind the list.
        startActivity(Intent(mContext,RequirementListActivity::class.java))
    }

}
