/*
 * Declares the trip-list view callback and the presenter call. expired defaults to empty, so
 * callers may leave it out.
 */
package com.telrorex.hhcx.activity.trip

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.trip.TripInfo

object MyTripContract {
    interface View : BaseView {
        fun tripSuccess(trips: ArrayList<TripInfo>?)
    }

    interface Presenter : BasePresenter<View> {
        fun getTripList(expired: String = "")
    }
}
