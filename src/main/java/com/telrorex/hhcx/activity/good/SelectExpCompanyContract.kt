/*
 * Pairs the delivery-company picker screen with its presenter: getExpCompany fetches the companies
 * and dataSuccess hands back the list.
 */
package com.telrorex.hhcx.activity.good

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.good.ExpCompanyInfo

object SelectExpCompanyContract {
    interface View : BaseView{
        fun dataSuccess(companies : ArrayList<ExpCompanyInfo>?)
    }
    interface Presenter : BasePresenter<View>{
        fun getExpCompany()
    }
}
