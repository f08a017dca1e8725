/*
 * Opens the picture preview directly with three picture keys and a start index. Checks that the
 * pager and its page counter move together, and that a single tap on a loaded picture closes the
 * screen.
 */
package com.telrorex.hhcx

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.telrorex.hhcx.activity.photo.PicturePreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PicturePreviewJobTest : AppHarness() {

    @Test
    fun thePreviewPagesThroughThePicturesWithItsCounter_andATapClosesIt() {
        // as the aircraft page opens it: the picture keys (aircraft 301's) and the one tapped
        val pictures = arrayListOf("aircraft/301/1.png", "aircraft/301/2.png", "aircraft/301/3.png")
        val intent = Intent(RuntimeEnvironment.getApplication(), PicturePreviewActivity::class.java)
            .putExtra("m_data", pictures).putExtra("m_date", 1)
        val preview = Robolectric.buildActivity(PicturePreviewActivity::class.java, intent).setup().get()
        val counter = preview.findViewById<TextView>(R.id.page_text)
        val pager = preview.findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(1, pager.currentItem)
        assertEquals("2/3", counter.text.toString())

        // The counter changes only after the page change is handled, so the test waits for 3/3.
        pager.currentItem = 2
        settleUntil { counter.text.toString() == "3/3" }
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, and the holder at
        // position 2 comes from it.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView
        // the picture takes taps once it has loaded
        settleUntil { page.findViewById<ImageView>(R.id.preview_image).drawable != null }
        // A down and an up at the same point, 50 ms apart, make one tap.
        val down = SystemClock.uptimeMillis()
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50f, 50f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a single tap, not a double one
        assertTrue(preview.isFinishing)
    }
}
