/*
 * Declares the passenger-list contract. The presenter loads certificates for a user and flight and
 * runs a quota check, and the view receives the list and a number it compares against its
 * selection size.
 */
package com.telrorex.hhcx.activity.passenger

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.user.CertificateInfo
import java.util.ArrayList

object PassengerListContract {
    interface View : BaseView {
        fun passengerSuccess(passengers: ArrayList<CertificateInfo>?)
        fun canSuccess(num: Int)
    }

    interface Presenter : BasePresenter<View> {
        fun getPassenger(user_id: String,flight_id: String? = "")
        fun canOrderFlight( )
    }
}
