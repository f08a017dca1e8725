/*
 * Stores the signed-in user's token and profile in one MMKV instance under fixed string keys. It
 * also hands the id, name and phone to the Unicorn SDK on save and logs it out on clear. Getters
 * return "" when a key is absent or the store is null, so callers never receive null.
 */
package com.telrorex.hhcx.utils

import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.tencent.mmkv.MMKV
import org.json.JSONObject

class UserManager {
    companion object {

        /**
         * A named instance, so these keys stay apart from other MMKV stores. MMKV must be
         * initialized before this companion is first used.
         */
        private val kv = MMKV.mmkvWithID("kv_config")

        fun saveToken(token: String? = "") {
            kv?.encode("token", token)
        }

        /**
         * Null arguments become "" only for the Unicorn call; storage receives them as given.
         */
        fun saveUser(
            user_id: String? = "",
            nickname: String? = "",
            head_img: String? = "",
            mobile: String? = "",
            country_code: String? = ""
        ) {
            kv?.encode("user_id", user_id)
            kv?.encode("user_nickname", nickname)
            kv?.encode("user_img", head_img)
            kv?.encode("user_mobile", mobile)
            kv?.encode("user_country", country_code)
            initService(user_id?:"",nickname?:"",mobile?:"")
        }

        fun getUserId(): String {
            return kv?.decodeString("user_id", "") ?: ""
        }

        fun getUserToken(): String {
            return kv?.decodeString("token", "") ?: ""
        }

        /**
         * This updates storage only; Unicorn keeps the name from the last saveUser.
         */
        fun setUserName(name: String) {
            kv?.encode("user_nickname", name)
        }

        fun getUserName(): String {
            return kv?.decodeString("user_nickname", "") ?: ""
        }

        fun getUserImg(): String {
            return kv?.decodeString("user_img", "") ?: ""
        }

        fun setUserImg(img: String) {
            kv?.encode("user_img", img)
        }

        fun getUserPhone(): String {
            return kv?.decodeString("user_mobile", "") ?: ""
        }

        fun getUserCountry(): String {
            return kv?.decodeString("user_country", "") ?: ""
        }

        fun isLogin(): Boolean {
            // Login is judged only by a non-empty stored user id; the token is not checked.
            return getUserId().isNotEmpty()
        }

        fun clearUser() {
            // Keys are overwritten with "" instead of removed, which getters and isLogin treat the
            // same as never set.
            kv?.encode("user_id", "")
            kv?.encode("token", "")
            kv?.encode("user_nickname", "")
            kv?.encode("user_img", "")
            kv?.encode("user_mobile", "")
            kv?.encode("user_country", "")

            // 七鱼 注销
            Unicorn.logout()
        }

        private fun initService(id:String,name:String,phone:String){
            val userInfo = YSFUserInfo();
            userInfo.userId = id;
            // The user's own login token (callers save it before saveUser), so that the service can
            // check who the user is.
            userInfo.authToken = getUserToken();
            // 用户资料信息，可参考 YSFUserInfo 类中所有变量设置，下面两条为两个自定义信息项
            userInfo.data =
                "[{\"key\":\"real_name\", \"value\":" + JSONObject.quote(name) + "},{\"key\":\"mobile_phone\",\"value\":" + JSONObject.quote(phone) + "}]";
            // 请确保在用户登录之后进行 ysfUserInfo 设置
            Unicorn.setUserInfo(userInfo);
        }
    }
}
