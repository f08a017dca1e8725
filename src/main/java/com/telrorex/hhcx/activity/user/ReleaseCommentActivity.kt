/*
 * Lets the user score and review an order, or view an existing review read-only. initView reads
 * the order from the "m_data" extra, shows flight segments for type "4" orders, and builds a
 * five-item horizontal star picker whose tap stores the score in mStar. A "m_date" extra switches
 * the screen to read-only with the saved score and text. Submitting checks the score and the text,
 * then passes them to ReleaseCommentPresenter, which calls commentSuccess to return RESULT_OK and
 * close.
 */
package com.telrorex.hhcx.activity.user

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.CommentStarAdapter
import com.telrorex.hhcx.adapter.flight.FlightOrderDetailAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.user.CommentInfo
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_release_comment.*

/**
 * 发布评论
 */
class ReleaseCommentActivity : BaseMvpActivity<ReleaseCommentContract.View, ReleaseCommentPresenter>(), ReleaseCommentContract.View {

  var mOrderInfo: OrderDetailInfo? = null
  private var mPresenter: ReleaseCommentPresenter? = null
  // Holds the chosen score as "1" to "5" and stays empty until a star is tapped, which the submit
  // check relies on.
  var mStar: String = ""

  override fun getContentResId(): Int = R.layout.activity_release_comment

  override fun initView() {
    back_iv.setOnClickListener { finish() }
    setToolBar()
    StatusBarUtil.setLightMode(mContext)
    mPresenter = ReleaseCommentPresenter()
    mPresenter?.attachView(this)
    if (intent.hasExtra("m_data")) {
      mOrderInfo = intent.getParcelableExtra("m_data")
    }
    // 订单类型 "4" 时展示航班信息
    if (mOrderInfo?.type == "4") {
      val adapter =
        FlightOrderDetailAdapter(mOrderInfo?.flightData?.segment_list , mOrderInfo?.flightData?.passenger_num ?: "")
      flight_rv.layoutManager = LinearLayoutManager(mContext)
      flight_rv.adapter = adapter
    }

    val scoreList: ArrayList<String> = arrayListOf("1", "2", "3", "4", "5")
    val scoreAdapter = CommentStarAdapter(scoreList)
    scoreAdapter.setOnItemClickListener { adapter, view, position ->
      scoreAdapter.setChoose(position)
      // Position is zero-based, so tapping the third star (position 2) stores "3".
      mStar = (position + 1).toString()
      scoreAdapter.notifyDataSetChanged()
    }
    score_rv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
    score_rv.adapter = scoreAdapter
    if (intent.hasExtra("m_date")) {
      title_tv.text = "查看评价"
      val commentInfo: CommentInfo? = intent.getParcelableExtra("m_date")
      // Maps the saved score back to a zero-based index, so star 3 selects position 2; a missing
      // comment falls back to the first star.
      scoreAdapter.setChoose(if (commentInfo != null) commentInfo.star - 1 else 0)
      // Replaces the listener with a no-op so the shown score can't be changed.
      scoreAdapter.setOnItemClickListener { _, _, _ ->  }
      comment_et.setText(commentInfo?.content)
      comment_et.isEnabled = false
      submit.visibility = View.GONE
    }
    // 提交评价
    submit.setOnClickListener(View.OnClickListener {
      // Drops repeated taps inside QuickClickUtils' fast-click window so one tap burst sends one
      // request.
      if (QuickClickUtils.isFastClick()) return@OnClickListener
      if (mStar.isEmpty()) {
        ToastUtil.showShort("请打分")
        return@OnClickListener
      }

      if (comment_et.text.toString().isEmpty()) {
        ToastUtil.showShort("请输入评价")
        return@OnClickListener
      }
      // goods_id keeps its default, and a missing order id is sent as an empty string.
      mPresenter?.releaseComment(mOrderInfo?.order_id ?: "", star =  mStar , content = comment_et.text.toString())
    })
  }

  override fun commentSuccess() {
    ToastUtil.showShort("评价成功")
    setResult(Activity.RESULT_OK)
    finish()
  }
}
