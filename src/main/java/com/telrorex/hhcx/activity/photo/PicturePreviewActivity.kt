/*
 * Shows a swipeable preview of the image paths passed in the intent, opening at a given index,
 * with a "current/total" page label. initView reads the list and index, attaches
 * PhotoPreviewVpAdapter to the ViewPager2 and then jumps straight to the start page. The label is
 * hidden for a single image. With several images it is kept in step with each page change.
 */
package com.telrorex.hhcx.activity.photo

import android.view.View
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.good.PhotoPreviewVpAdapter
import com.telrorex.hhcx.base.BaseActivity

class PicturePreviewActivity :BaseActivity(){
    override fun getContentResId(): Int {
        return R.layout.activity_photo_preview
    }
    var picList: ArrayList<String> = arrayListOf()
    var mIndex = 0
    override fun initView() {
        setToolBar()
        // A missing extra gives an empty list rather than null.
        picList = intent.getStringArrayListExtra("m_data") ?: arrayListOf()
        // the start index is passed under the "m_date" key
        if (intent.hasExtra("m_date")) {
            mIndex = intent.getIntExtra("m_date", 0)
        }
        val adapter = PhotoPreviewVpAdapter(picList)
        findViewById<ViewPager2>(R.id.view_pager).adapter = adapter
        // ViewPager2 rejects a page limit of 0
        if (picList.isNotEmpty()) {
            // Setting the limit to the list size keeps every page built, so with 5 images all 5
            // stay alive.
            findViewById<ViewPager2>(R.id.view_pager).offscreenPageLimit = picList.size
        }
        findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(mIndex, false)
        // With an empty list the size is 0, so the label stays visible but no text is set on it.
        findViewById<TextView>(R.id.page_text).visibility = if (picList.size == 1) View.GONE else View.VISIBLE
        if (picList.size > 1) {
            // Positions are 0-based, so index 2 of 5 shows "3/5".
            findViewById<TextView>(R.id.page_text).text = "${mIndex + 1}/${picList.size}"
            findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    findViewById<TextView>(R.id.page_text).text = "${position + 1}/${picList.size}"
                }
            })
        }
    }
}
