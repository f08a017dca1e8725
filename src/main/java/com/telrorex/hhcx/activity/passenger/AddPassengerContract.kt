/*
 * Pairs view callbacks with presenter requests for adding, deleting and activating passengers;
 * each request answers through its matching Success method with an untyped result.
 */
package com.telrorex.hhcx.activity.passenger

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView

object AddPassengerContract {

    interface View : BaseView {
        fun addSuccess(it: Any?)
        fun deleteSuccess(it: Any?)
        fun activeSuccess(it: Any?)
    }

    interface Presenter : BasePresenter<View> {
        fun addPassenger(addParameter: String)
        fun deletePassenger(user_credentials_id: String)
        fun cardActive(activeParameter: String)
    }


}
