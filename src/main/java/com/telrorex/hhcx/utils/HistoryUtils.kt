/*
 * Keeps a most-recent-first list of AirportInfo as a Gson JSON string under "m_airport_history" in
 * the MMKV store "kv_config".
 */
package com.telrorex.hhcx.utils

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrorex.hhcx.model.flight.AirportInfo
import com.tencent.mmkv.MMKV

class HistoryUtils {

    companion object {

        private var kv = MMKV.mmkvWithID("kv_config")

        // 机场历史
        @SuppressLint("WrongConstant")
        fun getAirportHistory(): ArrayList<AirportInfo> {
            val result = kv?.decodeString("m_airport_history", "")
            val type1 = object : TypeToken<ArrayList<AirportInfo>>() {}.type
            return if (result.isNullOrEmpty()) {
                ArrayList()
            } else Gson().fromJson(result, type1)
        }

        fun setAirportHistory(airport: AirportInfo) {
            val depArray = getAirportHistory()
            // Any entry with the same airport_id is dropped before the new one goes to the front,
            // so choosing an airport again moves it to the top instead of duplicating it. The list
            // has no size limit.
            depArray.retainAll { it.airport_id != airport.airport_id }
            depArray.add(0, airport)
            val arrayStr = Gson().toJson(depArray)
            kv?.encode("m_airport_history", arrayStr)
        }

        fun clearAirportHistory() {
            // getAirportHistory reads an empty string back as an empty list.
            kv?.encode("m_airport_history", "")
        }
    }

}
