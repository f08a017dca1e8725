/*
 * Declares the single view callback and the single presenter call for submitting logistics info,
 * tied to the shared BaseView and BasePresenter types.
 */
package com.telrorex.hhcx.activity.good

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView

object SubmitExpInfoContract {

    interface View : BaseView{
        fun submitSuccess()
    }

    interface Presenter : BasePresenter<View>{
      fun submitExpInfo(order_id:String,delivery_company_id:String,tracking_number:String,mobile:String,extra_info:String)
    }
}
