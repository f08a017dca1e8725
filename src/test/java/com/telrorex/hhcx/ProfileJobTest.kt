/*
 * Exercises the profile screen reached from the My tab: a new nickname and avatar saved, a save
 * whose avatar upload fails, and logging out. cropAlbumPicture is the shared path to a new avatar.
 * It answers the album pick with a generated picture and runs the crop screen, handing each result
 * back by hand, since Robolectric only records started activities. Saved values are read back from
 * the backend with the login token, and the image is also fetched from the backend's image host.
 */
package com.telrorex.hhcx

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.activity.login.LoginActivity
import com.telrorex.hhcx.activity.photo.PreviewActivity
import com.telrorex.hhcx.activity.user.UserInfoActivity
import com.telrorex.hhcx.fragment.user.PhotoSelectFragment
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.utils.UserManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ProfileJobTest : AppHarness() {

    @Test
    fun aNewNicknameAndAnAlbumPictureCroppedAndUploaded_becomeTheProfileOnMy() {
        val token = logIn("10001")
        val (main, my) = openMy()
        my.requireView().findViewById<View>(R.id.avatar).performClick()
        // The avatar starts the profile for a result. The profile is built from that recorded
        // intent, and the same intent later carries the result back to main.
        val toProfile = shadowOf(main).nextStartedActivityForResult
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java, toProfile.intent).setup().get()
        assertEquals("13800138000", profile.findViewById<TextView>(R.id.phone).text.toString())
        settleUntil { ShadowDialog.getLatestDialog()?.isShowing != true } // the upload credentials came

        profile.findViewById<EditText>(R.id.name_et).setText("云端新名")
        cropAlbumPicture(profile)

        profile.findViewById<View>(R.id.save).performClick()
        // The profile finishes once the save is done; the nickname and image key are then read
        // back from the backend.
        settleUntil { profile.isFinishing }
        val user = backendResult("/api/user/base/getById", token = token).asJsonObject
        assertEquals("云端新名", user["nickname"].asString)
        val key = user["head_img"].asString
        // The key must be a user/ path of 32 hex digits ending in .jpg; passing it as the message
        // shows it if the match fails.
        assertTrue(key, key.matches(Regex("user/[0-9a-f]{32}\\.jpg")))
        // saved once the upload is done: the image host serves the cropped picture that went to OSS
        assertEquals(200, httpStatus("http://localhost:${backend.port()}/img/$key"))
        // The cropped file the profile wrote is compared with what the image host serves once the
        // upload has landed.
        val cropped = File(profile.filesDir, "images/hh_avatar.jpg").readBytes()
        awaitImage(key, cropped)

        // Returning RESULT_OK to main makes My show the new name and UserManager hold the new key.
        shadowOf(main).receiveResult(toProfile.intent, Activity.RESULT_OK, null)
        assertEquals("云端新名", my.requireView().findViewById<TextView>(R.id.user).text.toString())
        assertEquals(key, UserManager.getUserImg())
    }

    /** Picks an orange album picture for the avatar on [profile] and crops it (its upload starts). */
    private fun cropAlbumPicture(profile: UserInfoActivity) {
        // Granted first so the avatar click goes straight to the choice of picture source.
        shadowOf(profile.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        profile.findViewById<View>(R.id.avatar).performClick()
        settleUntil { profile.supportFragmentManager.fragments.any { it is PhotoSelectFragment && it.view != null } }
        profile.supportFragmentManager.fragments.filterIsInstance<PhotoSelectFragment>().single()
            .requireView().findViewById<View>(R.id.album).performClick()
        // The album click starts the picker for a result, and the test waits until it is recorded.
        settleUntil { shadowOf(profile).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        val picture = File(profile.cacheDir, "album.png")
        // A solid orange 400 by 300 PNG is written to the cache directory and returned as the
        // picked file's Uri.
        ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().apply { color = Color.ORANGE; fillRect(0, 0, 400, 300) }
        }, "png", picture)
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // Receiving the picture makes the profile start the crop screen for a result. The crop
        // screen is built from that intent and confirmed, and its result intent is handed back.
        val toCrop = shadowOf(profile).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(PreviewActivity::class.java, toCrop.intent).setup().get()
        crop.findViewById<View>(R.id.btn_crop_y).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        shadowOf(profile).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).resultIntent)
    }

    @Test
    fun anAvatarWhoseUploadFailsIsNotSaved_theProfileKeepsTheOldOne() {
        logIn("10001")
        val old = UserManager.getUserImg()
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        settleUntil { ShadowDialog.getLatestDialog()?.isShowing != true } // the upload credentials came
        // the backend restarts: the upload credentials it gave out are no longer valid
        restartBackend()
        // A fresh login after the restart gives the token that reads the stored profile.
        val token = logIn("10001")

        cropAlbumPicture(profile)
        profile.findViewById<View>(R.id.save).performClick()
        // Either outcome ends the wait; the stored image must still be the one from before the
        // failed upload.
        settleUntil { profile.isFinishing || ShadowToast.getTextOfLatestToast() == "头像上传失败" }
        assertEquals(old, backendResult("/api/user/base/getById", token = token).asJsonObject["head_img"].asString)
    }

    /**
     * Logging out asks for confirmation and returns to MainActivity logged out. After that, the My
     * tab sends the user to login and a call that needs a login answers with code 401.
     */
    @Test
    fun logOutAsksFirst_thenMyAsksForALoginAgain_andCallsNeedingOneAnswer401() {
        logIn("10001")
        val (main, my) = openMy()
        my.requireView().findViewById<View>(R.id.user).performClick()
        val profile = next<UserInfoActivity>(main)
        profile.findViewById<View>(R.id.logout).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确定退出登录？", shadowOf(confirm).message.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { shadowOf(profile).peekNextStartedActivity() != null }

        val home = next<MainActivity>(profile)
        assertFalse(UserManager.isLogin())
        home.findViewById<RadioButton>(R.id.home_rb4).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // blockingFirst waits for the Observable's first response, so the code is checked
        // synchronously.
        assertEquals("401", MyRetrofit.retrofit!!.getUserInfo().blockingFirst().code)
    }
}
