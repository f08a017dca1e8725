/*
 * Pairs the card screen's callbacks with its presenter's requests. getMyCard answers through
 * cardSuccess, and getActiveCer answers through activeCerSuccess, which also gets back the card
 * the request was made for.
 */
package com.telrorex.hhcx.activity.card

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.user.CertificateInfo

object MyCardContract {
    interface View : BaseView {
        fun cardSuccess(cards: ArrayList<VipCardInfo>?)
        fun activeCerSuccess(certificates: ArrayList<CertificateInfo>?, vipCardInfo: VipCardInfo)
    }

    interface Presenter : BasePresenter<MyCardContract.View> {
        fun getMyCard()
        fun getActiveCer(vipCardInfo: VipCardInfo)
    }
}
