/*
 * Declares the good-detail contract: the view takes a detail through detailSuccess and a
 * permission reply through vipSuccess, and the presenter exposes getGoodDetail by goods id and
 * getVipPermission.
 */
package com.telrorex.hhcx.activity.good

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView
import com.telrorex.hhcx.model.good.GoodDetailInfo
import com.telrorex.hhcx.model.user.VipPermissionResponse

object GoodDetailContract {
    interface View : BaseView {
        fun detailSuccess(it: GoodDetailInfo?)
        fun vipSuccess(it: VipPermissionResponse?)
    }

    interface Presenter : BasePresenter<View> {
        fun getGoodDetail(goods_id: String)
        fun getVipPermission()

    }
}
