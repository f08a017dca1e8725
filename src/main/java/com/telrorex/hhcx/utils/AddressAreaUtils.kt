/*
 * Looks up an area id in a province, city and area hierarchy read with GetJsonDataUtil from
 * "city.json". The raw JSON is cached in the MMKV store "kv_config" under "city_json", so later
 * calls skip the file but still re-parse the whole JSON and scan it three levels deep.
 */
package com.telrorex.hhcx.utils

import android.content.Context
import com.google.gson.Gson
import com.telrorex.hhcx.model.address.ProvinceBean
import com.tencent.mmkv.MMKV
import org.json.JSONArray

class AddressAreaUtils() {
    companion object {

        private var kv = MMKV.mmkvWithID("kv_config")

        fun getArea(context: Context,id: String):String{

            var m_json = if (kv?.decodeString("city_json").isNullOrEmpty()) {
                val json = GetJsonDataUtil().getJson(context, "city.json")
                kv?.encode("city_json", json)
                json
            } else kv?.decodeString("city_json") ?: ""
            for (province in parseData(m_json)){
                for (city in province.cityList){
                    for (area in city.area){
                        if (id == area.id){
                            // Each name is followed by a carriage return, e.g. "A\rB\rC\r". An id
                            // that matches no area falls through and returns "".
                            return "${province.name}\r${city.name}\r${area.name}\r"
                        }
                    }
                }
            }
            return ""
        }


        private fun parseData(result: String): ArrayList<ProvinceBean> {//Gson解析
            val detail = ArrayList<ProvinceBean>()
            // If the array or any element is malformed, parsing stops and the provinces parsed so
            // far are returned, possibly none.
            try {
                val data = JSONArray(result)
                val gson = Gson()
                for (i in 0 until data.length()) {
                    val entity = gson.fromJson(data.optJSONObject(i).toString(), ProvinceBean::class.java)
                    detail.add(entity)
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return detail
        }

    }
}
