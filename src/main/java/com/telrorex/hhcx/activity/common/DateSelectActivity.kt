package com.telrorex.hhcx.activity.common

import android.content.Intent
import android.graphics.Typeface
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jaeger.library.StatusBarUtil
import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Calendar date picker, started for a result. It opens on the month of the "date" extra
 * ("yyyy-MM-dd"; today when missing or unreadable) with that day marked, lists the months from the
 * current one on, and returns the tapped day as "m_date" ("yyyy-MM-dd") with RESULT_OK. Days before
 * today cannot be picked.
 */
class DateSelectActivity : BaseActivity() {

    companion object {
        /** How many months, from the current one, the calendar lists. */
        const val MONTH_COUNT = 12
    }

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    override fun getContentResId() = R.layout.activity_single_select

    override fun initView() {
        setToolBar()
        StatusBarUtil.setLightMode(this)
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }

        val today = dayOf(Calendar.getInstance())
        val selected = intent.getStringExtra("date")?.let { str ->
            try {
                dateFormat.parse(str)?.let { date -> dayOf(Calendar.getInstance().apply { time = date }) }
            } catch (e: Exception) {
                null
            }
        } ?: today

        // Weekday labels over the grid, Sunday first like the day columns.
        val lableLayout = findViewById<LinearLayout>(R.id.lable_layout)
        resources.getStringArray(R.array.month_view_lable_arr).forEach { lable ->
            lableLayout.addView(TextView(this).apply {
                text = lable
                gravity = Gravity.CENTER
                textSize = 13f
                setTextColor(ContextCompat.getColor(this@DateSelectActivity, R.color.color_7F7F8E))
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }

        val months = ArrayList<Calendar>()
        for (i in 0 until MONTH_COUNT) {
            months.add((today.clone() as Calendar).apply {
                set(Calendar.DAY_OF_MONTH, 1)
                add(Calendar.MONTH, i)
            })
        }

        val calendarView = findViewById<RecyclerView>(R.id.calendar_view)
        calendarView.layoutManager = LinearLayoutManager(this)
        calendarView.adapter = MonthAdapter(months, today, selected) { day ->
            setResult(RESULT_OK, Intent().putExtra("m_date", dateFormat.format(day.time)))
            finish()
        }
        // Opens on the month of the given date when it is one of the listed months.
        val monthIndex = (selected.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 12 +
                selected.get(Calendar.MONTH) - today.get(Calendar.MONTH)
        if (monthIndex in 0 until MONTH_COUNT) calendarView.scrollToPosition(monthIndex)
    }

    /** The same calendar day at 00:00:00.000. */
    private fun dayOf(calendar: Calendar): Calendar {
        val day = calendar.clone() as Calendar
        day.set(Calendar.HOUR_OF_DAY, 0)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        return day
    }

    /**
     * One item per month (the first day of it): the month title and its weeks, seven day cells a
     * row, with blank cells before the first day.
     */
    private class MonthAdapter(
        data: ArrayList<Calendar>,
        private val today: Calendar,
        private val selected: Calendar,
        private val onDayClick: (Calendar) -> Unit
    ) : BaseQuickAdapter<Calendar, BaseViewHolder>(R.layout.item_month_view, data) {

        override fun convert(helper: BaseViewHolder, item: Calendar) {
            helper.getView<TextView>(R.id.tv_month_title).text =
                "${item.get(Calendar.YEAR)}年${item.get(Calendar.MONTH) + 1}月"

            val weeks = helper.getView<LinearLayout>(R.id.item_month_view)
            weeks.removeAllViews()
            val cellHeight = (44 * mContext.resources.displayMetrics.density).toInt()
            val offset = item.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
            val dayCount = item.getActualMaximum(Calendar.DAY_OF_MONTH)
            var row: LinearLayout? = null
            for (cell in 0 until offset + dayCount) {
                if (cell % 7 == 0) {
                    row = LinearLayout(mContext).apply { orientation = LinearLayout.HORIZONTAL }
                    weeks.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight))
                }
                val dayView = TextView(mContext).apply {
                    gravity = Gravity.CENTER
                    textSize = 15f
                }
                if (cell >= offset) bindDay(dayView, (item.clone() as Calendar).apply {
                    set(Calendar.DAY_OF_MONTH, cell - offset + 1)
                })
                row?.addView(dayView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            }
            // Pads the last week so its cells keep the width of the others.
            while ((row?.childCount ?: 7) < 7) {
                row?.addView(TextView(mContext), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            }
        }

        private fun bindDay(dayView: TextView, day: Calendar) {
            dayView.text = if (day.timeInMillis == today.timeInMillis) "今天" else day.get(Calendar.DAY_OF_MONTH).toString()
            when {
                day.before(today) -> {
                    dayView.setTextColor(ContextCompat.getColor(mContext, R.color.color_AAAABB))
                    dayView.isEnabled = false
                }
                day.timeInMillis == selected.timeInMillis -> {
                    dayView.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                    dayView.setBackgroundResource(R.drawable.bg_01c2c3_17d9da_0)
                    dayView.typeface = Typeface.DEFAULT_BOLD
                }
                else -> dayView.setTextColor(ContextCompat.getColor(mContext, R.color.color_14151A))
            }
            if (!day.before(today)) dayView.setOnClickListener { onDayClick(day) }
        }
    }
}
