/*
 * Declares the country list lookup: getCountryList takes a keyword that defaults to an empty
 * string, and the view receives a nullable list.
 */
package com.telrorex.hhcx.activity.passenger

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.CountryInfo

import java.util.ArrayList

object CountryPickContract {
    interface View : BaseView {
        fun countrySuccess(countries: ArrayList<CountryInfo>?)
    }

    interface Presenter : BasePresenter<View> {
        fun getCountryList(keyword: String = "")
    }
}
