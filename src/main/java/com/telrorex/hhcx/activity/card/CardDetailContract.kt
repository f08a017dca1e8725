/*
 * Pairs the card-detail screen with its presenter: the presenter fetches a card by id and hands it
 * back through cardSuccess.
 */
package com.telrorex.hhcx.activity.card

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.card.CardInfo

object CardDetailContract {
    interface View : BaseView {
        fun cardSuccess(it: CardInfo?)
    }

    interface Presenter : BasePresenter<View> {
        fun getCardDetail(card_define_id: String)
    }
}
