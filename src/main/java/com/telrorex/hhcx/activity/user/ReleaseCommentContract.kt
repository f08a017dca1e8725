/*
 * Declares the view callback and presenter call for posting a review; goods_id defaults to empty
 * so callers may leave it out.
 */
package com.telrorex.hhcx.activity.user

import com.telrorex.hhcx.base.BasePresenter
import com.telrorex.hhcx.base.BaseView

object ReleaseCommentContract {

  interface View: BaseView{

    fun commentSuccess()

  }


  interface Presenter: BasePresenter<View>{

    fun releaseComment(order_id: String, goods_id:String = "" , star: String, content: String)

  }

}
