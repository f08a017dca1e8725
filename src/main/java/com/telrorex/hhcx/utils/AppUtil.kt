package com.telrorex.hhcx.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.telrorex.hhcx.MainApplication

object AppUtil {

    /** versionName of the installed app, or "" when the package info cannot be read. */
    @JvmStatic
    fun getVersionName(): String {
        val context = MainApplication.getContext()
        return try {
            // versionName can be null in the manifest, hence the fallback.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** Distribution channel from the manifest meta-data "CHANNEL" of the application, or "" if none. */
    @JvmStatic
    fun getChannel(): String {
        val context = MainApplication.getContext()
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // get() rather than getString(), because a numeric meta-data value is stored as an
            // Integer and getString would return null.
            info.metaData?.get("CHANNEL")?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** Opens the dialer with phone filled in (ACTION_DIAL: the user places the call, no permission needed). */
    @JvmStatic
    fun callPhone(context: Context, phone: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        // A non-Activity context needs NEW_TASK, or startActivity throws.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
