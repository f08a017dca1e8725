/*
 * Builds the user's profile screen. initView wires the navigation entries, attaches a MyPresenter
 * and calls showUserInfo. If the user is logged in, showUserInfo fills in the name and avatar and
 * starts three requests: VIP cards, VIP permission and goods. The presenter answers through
 * vipSuccess, vipPermissionSuccess and goodSuccess on the main thread. A login_success or
 * order_success String event repeats the whole refresh. A RESULT_OK from a launched activity
 * updates only the name and avatar.
 */
package com.telrorex.hhcx.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.telrorex.hhcx.BindEventBus
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.address.MyAddressActivity
import com.telrorex.hhcx.activity.card.MyCardActivity
import com.telrorex.hhcx.activity.good.GoodDetailActivity
import com.telrorex.hhcx.activity.good.LiveActivity
import com.telrorex.hhcx.activity.passenger.PassengerListActivity
import com.telrorex.hhcx.activity.sns.MySnsActivity
import com.telrorex.hhcx.activity.trip.MyTripActivity
import com.telrorex.hhcx.activity.user.OrderListActivity
import com.telrorex.hhcx.activity.user.SettingActivity
import com.telrorex.hhcx.activity.user.UserInfoActivity
import com.telrorex.hhcx.adapter.good.GoodListAdapter
import com.telrorex.hhcx.base.BaseMvpFragment
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.home.GoodInfo
import com.telrorex.hhcx.utils.AppUtil
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.UserManager
import com.telrorex.hhcx.wangyi.activity.ServiceActivity
import com.makeramen.roundedimageview.RoundedImageView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class MyFragment : BaseMvpFragment<MyContract.View, MyPresenter>(), MyContract.View {

    /**
     * This presenter is created and attached in initView. It is the instance showUserInfo uses for
     * every request.
     */
    private var mPresenter: MyPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun initView() {
        // The member shop, the shop group and the service entry further down all read the same
        // is_auditing check, with true as the fallback. Change all three together to keep them in
        // step.
        requireView().findViewById<ConstraintLayout>(R.id.member_shop)
            .setVisibility(if (!kv.decodeBool("is_auditing", true)) View.VISIBLE else View.GONE)
        requireView().findViewById<Group>(R.id.shop_group)
            .setVisibility(if (!kv.decodeBool("is_auditing", true)) View.VISIBLE else View.GONE)

        // This must run before showUserInfo. showUserInfo reaches the presenter through a safe
        // call, so a null presenter would skip all three requests without any error.
        mPresenter = MyPresenter().apply {
            this.attachView(this@MyFragment)
        }

        showUserInfo()

        // The avatar and the user name both open UserInfoActivity with request code 100, and
        // onActivityResult handles the result.
        requireView().findViewById<RoundedImageView>(R.id.avatar).setOnClickListener {
            startActivityForResult(Intent(mContext, UserInfoActivity::class.java), 100)
        }
        requireView().findViewById<TextView>(R.id.user).setOnClickListener {
            startActivityForResult(Intent(mContext, UserInfoActivity::class.java), 100)
        }
        requireView().findViewById<ConstraintLayout>(R.id.member_shop).setOnClickListener {
            startActivity(Intent(mContext, LiveActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.my_card).setOnClickListener {
            startActivity(Intent(mContext, MyCardActivity::class.java))
        }

        requireView().findViewById<TextView>(R.id.my_order).setOnClickListener {
            startActivity(Intent(mContext, OrderListActivity::class.java))
        }

        requireView().findViewById<TextView>(R.id.my_trip).setOnClickListener {
            startActivity(Intent(mContext, MyTripActivity::class.java))
        }

        requireView().findViewById<TextView>(R.id.my_passenger).setOnClickListener {
            val intent = Intent(mContext, PassengerListActivity::class.java)
            // PassengerListActivity takes its title from the "title" extra.
            intent.putExtra("title", "我的乘机人")
            startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.my_address).setOnClickListener {
            startActivity(Intent(mContext, MyAddressActivity::class.java))
        }

        requireView().findViewById<TextView>(R.id.my_sns).setOnClickListener {
            startActivity(Intent(mContext, MySnsActivity::class.java))
        }

        requireView().findViewById<TextView>(R.id.my_contact).setOnClickListener {
            AppUtil.callPhone(mContext, "4000-000-000")
        }
        requireView().findViewById<TextView>(R.id.my_service)
            .setVisibility(if (kv.decodeBool("is_auditing", true)) View.GONE else View.VISIBLE)
        requireView().findViewById<TextView>(R.id.my_service).setOnClickListener {
            startActivity(Intent(mContext, ServiceActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.my_setting).setOnClickListener {
            startActivity(Intent(mContext, SettingActivity::class.java))
        }
    }

    /**
     * If the user is not logged in, nothing here runs. The name, avatar, VIP count and goods keep
     * whatever they last showed.
     */
    private fun showUserInfo() {
        if (UserManager.isLogin()) {
            requireView().findViewById<TextView>(R.id.user).setText(UserManager.getUserName())
            // The avatar URL is AppConfig.ImgHostUrl followed by the image path that UserManager
            // returns.
            ImageUtil.displayImage(
                requireView().findViewById<RoundedImageView>(R.id.avatar),
                AppConfig.ImgHostUrl + UserManager.getUserImg(),
                0
            )
            mPresenter?.getMyVipCard()
            mPresenter?.getVipPermission()
            // page_num takes the contract default of 1, so this asks for the first page of 6 goods
            // of type "1".
            mPresenter?.getGoodList(page_len = 6, type = "1")
        }
    }

    /**
     * Runs on the main thread for any String event. Only these two values trigger a refresh; every
     * other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getString(str: String) {
        if (str == "login_success" || str == "order_success") {
            showUserInfo()
        }
    }

    override fun vipSuccess(list: ArrayList<VipCardInfo>?) {
        // A null list shows as "0张".
        requireView().findViewById<TextView>(R.id.vip_num).setText("${list?.size ?: 0}张")
    }

    override fun vipPermissionSuccess(isVip: Boolean?) {
        requireView().findViewById<ImageView>(R.id.vip_mark)
            .setVisibility(if (isVip == true) View.VISIBLE else View.GONE)
    }

    override fun goodSuccess(goods: ArrayList<GoodInfo>?) {
        // A null list becomes an empty adapter. Each call builds a new adapter and layout manager,
        // so results from a new request replace the old list instead of adding to it.
        val adapter = GoodListAdapter(goods ?: arrayListOf())
        // Two staggered columns that scroll vertically.
        requireView().findViewById<RecyclerView>(R.id.goods_rv).layoutManager =
            StaggeredGridLayoutManager(
                2,
                StaggeredGridLayoutManager.VERTICAL
            )
        requireView().findViewById<RecyclerView>(R.id.goods_rv).adapter = adapter
        // The listener reads from this call's adapter, so the position always refers to the list
        // that is currently shown.
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(mContext, GoodDetailActivity::class.java)
            // If the item at the position is null, the "m_data" extra is null as well.
            intent.putExtra("m_data", adapter.getItem(position)?.goods_id)
            startActivity(intent)

        }
    }

    /**
     * The request code is not checked, so a RESULT_OK from any activity this fragment starts
     * refreshes the name and avatar. The VIP and goods data are not fetched again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            requireView().findViewById<TextView>(R.id.user).setText(UserManager.getUserName())
            ImageUtil.displayImage(
                requireView().findViewById<RoundedImageView>(R.id.avatar),
                AppConfig.ImgHostUrl + UserManager.getUserImg(),
                0
            )
        }
    }

    /**
     * Always returns false.
     */
    override fun onBackPressed(): Boolean {
        return false
    }
}
