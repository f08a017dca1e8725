// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served here): only the members this app calls.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

/**
 * Asks for runtime permissions of [activity]. [request] emits true once every permission is granted,
 * false otherwise, then completes. Permissions already granted are answered at once; the others are
 * requested from the user through a hidden fragment added to the activity.
 */
class RxPermissions(private val activity: Activity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        if (allGranted(permissions)) {
            emitter.onNext(true)
            emitter.onComplete()
            return@create
        }
        val fragmentActivity = activity as? FragmentActivity
        if (fragmentActivity == null) {
            // a plain Activity has no fragment to hear the answer: ask, and report the state as it is now
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
            // This emits before the user answers, so a first request reports false; the library
            // waits for the answer before emitting.
            emitter.onNext(allGranted(permissions))
            emitter.onComplete()
            return@create
        }
        permissionFragment(fragmentActivity).request(permissions) { granted ->
            emitter.onNext(granted)
            emitter.onComplete()
        }
    }

    private fun allGranted(permissions: Array<out String>) = permissions.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun permissionFragment(activity: FragmentActivity): PermissionsFragment {
        val manager = activity.supportFragmentManager
        (manager.findFragmentByTag(TAG) as? PermissionsFragment)?.let { return it }
        val fragment = PermissionsFragment()
        manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        return fragment
    }

    /** Hidden fragment that sends the permission request and receives the user's answer. */
    class PermissionsFragment : Fragment() {
        private val pending = mutableMapOf<Int, (Boolean) -> Unit>()
        private var nextCode = REQUEST_CODE

        fun request(permissions: Array<out String>, callback: (Boolean) -> Unit) {
            val code = nextCode
            nextCode = if (nextCode >= 0xFF) REQUEST_CODE else nextCode + 1
            pending[code] = callback
            @Suppress("DEPRECATION")
            requestPermissions(arrayOf(*permissions), code)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val callback = pending.remove(requestCode) ?: return
            callback(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
        const val REQUEST_CODE = 42
    }
}
