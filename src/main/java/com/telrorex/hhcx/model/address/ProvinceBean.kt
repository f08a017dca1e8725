package com.telrorex.hhcx.model.address

/**
 * One province of assets/city.json: province → cityList → area, where only the area carries an id.
 */
data class ProvinceBean(
    val name: String? = "",
    val cityList: List<CityBean> = arrayListOf()
) {
    data class CityBean(
        val name: String? = "",
        val area: List<AreaBean> = arrayListOf()
    )

    /**
     * Only the area level has an id. It is non-null and defaults to "".
     */
    data class AreaBean(
        val id: String = "",
        val name: String? = ""
    )
}
