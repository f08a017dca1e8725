package com.telrorex.hhcx

import android.app.Application
import android.content.Context
import com.telrorex.hhcx.utils.UserManager
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV

class MainApplication : Application() {

    companion object {
        private lateinit var instance: MainApplication

        @JvmStatic
        fun getInstance(): MainApplication = instance

        @JvmStatic
        fun getContext(): Context = instance.applicationContext
    }

    override fun onCreate() {
        super.onCreate()
        // instance is set first. Calling getInstance or getContext before onCreate throws
        // UninitializedPropertyAccessException.
        instance = this
        // Every MMKV.mmkvWithID("kv_config") of the app comes after this.
        MMKV.initialize(this)
    }

    /**
     * Starts what needs the user's consent to the privacy policy: the WeChat SDK, with the app id
     * that LoginActivity uses.
     */
    fun initSDK(isAuditing: Boolean) {
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).registerApp("YOUR_WX_APP_ID")
    }

    /** Ends the session: the caller then shows MainActivity. */
    fun LogOut() {
        // This only clears the stored user, and showing MainActivity is left to the caller.
        UserManager.clearUser()
    }
}
