/*
 * Robolectric test of the in-app update flow, from the version prompt to the package installer. It
 * marks the policy as answered and grants storage permission up front, and MainActivity is
 * expected to show the version dialog, which the test accepts. It then waits for an ACTION_VIEW
 * intent and checks that the intent points through the app's file provider at the downloaded
 * package. The package's bytes must equal the stub backend's file.
 */
package com.telrorex.hhcx

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.widget.CommonDialog
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateJobTest : AppHarness() {

    @Test
    fun updateNowDownloadsTheNewPackageFromTheBackend_andHandsItToTheInstaller() {
        // With is_first false, the policy dialog does not open, so the latest CommonDialog the
        // test waits for is the version prompt.
        MMKV.mmkvWithID("kv_config").encode("is_first", false)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settleUntil { ShadowDialog.getLatestDialog() is CommonDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive).performClick()

        settleUntil { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(main).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The download is expected under the app's external Downloads directory, with the version
        // in its file name.
        val apk = File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hhcx-2.3.0.apk")
        // The content URI exposes that file through the file provider's external_files path
        // instead of as a raw file path.
        assertEquals("content://com.telrorex.hhcx.fileProvider/external_files/Download/hhcx-2.3.0.apk", install.data.toString())
        // A byte-for-byte comparison proves that the whole package was written, not just a file
        // with the right name.
        assertArrayEquals(File("stubs/backend/data/download/hhcx-2.3.0.apk").readBytes(), apk.readBytes())
    }
}
