/*
 * Handles the storage permission result for the save button in TripDetailActivity. When permission
 * is granted, it draws the activity's scroll view R.id.sc into a bitmap. It saves that bitmap to
 * the gallery as the "m_data" extra plus ".jpg", so the file is named after the order id. When
 * permission is denied, it shows a toast and opens the system settings screen, and any launch
 * exceptions are swallowed. Errors from the permission stream are ignored.
 */
package com.telrorex.hhcx.activity.trip

import android.content.Context
import android.content.Intent
import android.provider.Settings

import androidx.core.widget.NestedScrollView

import com.telrorex.hhcx.R
import com.telrorex.hhcx.http.api.observer.BaseObjectObserver
import com.telrorex.hhcx.utils.BitmapUtils
import com.telrorex.hhcx.utils.ToastUtil

class StoragePermissionObserver(private val activity: TripDetailActivity, private val context: Context) : BaseObjectObserver<Boolean>() {
    override fun onSuccess(granted: Boolean?) {
        // A null result is handled the same way as a denial.
        if (granted == true) {
            val bitmap = BitmapUtils.getBitmapByView(activity.findViewById<NestedScrollView>(R.id.sc))
            val fileName = activity.intent.getStringExtra("m_data") + ".jpg"
            BitmapUtils.saveToGallery(context, bitmap, fileName)
        } else {
            ToastUtil.showShort("请设置允许存储权限")
            val intent = Intent()
            intent.action = Settings.ACTION_SETTINGS
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                intent.action = Settings.ACTION_SETTINGS
                try {
                    activity.startActivity(intent)
                } catch (ex: Exception) {
                    // ignore
                }
            }
        }
    }

    override fun onFailure(e: Throwable) {
    }
}
