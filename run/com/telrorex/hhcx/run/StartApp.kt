package com.telrorex.hhcx.run

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.activity.StartActivity
import com.telrorex.hhcx.AppHarness
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as its users do, with Robolectric as its host: the backend replacement on this
 * machine (AppHarness), StartActivity (the launcher), MainActivity, the first-run policy dialog
 * accepted, the home, friend-circle and shop tabs, then "My", which asks for a login; a seed user
 * logs in with a mobile and its SMS code, and My shows them. Saves a screenshot of each screen under
 * target/screenshots. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-hdpi")
class StartApp : AppHarness() {

    /**
     * The dir can be changed with -Dscreenshot.dir. mkdirs ensures the PNG writes have a
     * directory.
     */
    private val dir = File(System.getProperty("screenshot.dir", "target/screenshots")).apply { mkdirs() }

    @Test
    fun start() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        settle(1000)
        shot(start, "1-start")
        // StartActivity opens MainActivity after 1.5 s
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(start)).setup().get()
        settle(1500)
        shot(main, "2-policy")
        // The test fails here unless a fragment tagged "first" is shown.
        val policy = main.supportFragmentManager.findFragmentByTag("first") as DialogFragment
        policy.requireView().findViewById<TextView>(R.id.positive_btn).performClick()
        settle(3000)
        shot(main, "3-home")
        tab(main, R.id.home_rb2, "4-friend-circle")
        tab(main, R.id.home_rb3, "5-shop")
        main.findViewById<RadioButton>(R.id.home_rb4).performClick()
        settle(500)
        val toLogin = nextStarted(main)
        // The activity that My starts is read from the intent, not named here.
        val login = Robolectric.buildActivity(Class.forName(toLogin.component!!.className)
            .asSubclass(Activity::class.java), toLogin).setup().get()
        settle(500)
        shot(login, "6-my-asks-login")
        // a seed user logs in with the code of the SMS (the backend replacement keeps it: smsCode)
        typeMobileAndSmsCode(login, "13800138000")
        login.findViewById<CheckBox>(R.id.cb).isChecked = true
        login.findViewById<TextView>(R.id.login_btn).performClick()
        // After the login activity finishes, My is clicked again so that it shows the logged-in
        // user.
        settleUntil { login.isFinishing }
        main.findViewById<RadioButton>(R.id.home_rb4).performClick()
        settle(2000)
        shot(main, "7-my")
        println("screenshots: ${dir.absolutePath}")
    }

    /** The activity that [from] starts (waiting for it: the splash starts MainActivity from a timer). */
    private fun nextStarted(from: Activity): android.content.Intent {
        settleUntil { shadowOf(from).peekNextStartedActivity() != null }
        // peek only waits. nextStartedActivity takes the intent off the queue, so the next call
        // sees the following one.
        return shadowOf(from).nextStartedActivity
    }

    private fun tab(main: FragmentActivity, id: Int, name: String) {
        main.findViewById<RadioButton>(id).performClick()
        settle(2000)
        shot(main, name)
    }

    /** Lets the main looper run the answers of the backend for a while. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        settleUntil(ms + 1000) { System.currentTimeMillis() >= end }
    }

    /** The activity's window, with the dialogs of its fragments drawn over it. */
    private fun shot(activity: Activity, name: String) {
        val decor = activity.window.decorView
        // The window must be laid out, because createBitmap rejects a zero width or height.
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        decor.draw(canvas)
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<DialogFragment>()?.mapNotNull { it.dialog?.window?.decorView }
            ?.forEach { d: View ->
                canvas.save()
                // Dialogs are centred. At w360dp hdpi the decor is 540 px wide, so a 480 px dialog
                // is drawn at x = 30.
                canvas.translate((decor.width - d.width) / 2f, (decor.height - d.height) / 2f)
                d.draw(canvas)
                canvas.restore()
            }
        // PNG is lossless, so the quality value 100 has no effect.
        File(dir, "$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
