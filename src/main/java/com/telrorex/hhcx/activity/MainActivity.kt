/*
 * Hosts the app's main screen: a ViewPager2 of tab fragments driven only by a RadioGroup, a
 * first-run policy prompt, a two-press back exit and an update dialog. initView attaches a
 * MainPresenter. After the policy is accepted, or at once on later launches, it starts the SDK,
 * builds the tabs and asks the presenter to check the version. The presenter answers through
 * versionSuccess, which may show the update dialog and then request permission and start a
 * download.
 */
package com.telrorex.hhcx.activity

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.telrorex.hhcx.MainApplication
import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.fragment.FriendFragment
import com.telrorex.hhcx.fragment.HomeFragment
import com.telrorex.hhcx.fragment.LiveFragment
import com.telrorex.hhcx.fragment.MyFragment
import com.telrorex.hhcx.fragment.common.PolicyDialogFragment
import com.telrorex.hhcx.http.api.observer.BaseObjectObserver
import com.telrorex.hhcx.model.VersionInfo
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.UserManager
import com.telrorex.hhcx.widget.CommonDialog
import com.telrorex.hhcx.widget.update.FileDownloadManager
import com.jaeger.library.StatusBarUtil
import com.tbruyelle.rxpermissions2.RxPermissions

class MainActivity : BaseMvpActivity<MainContract.View, MainPresenter>(),
    MainContract.View {
    companion object {
        const val MSG_LOAD_DATA = 1
        const val MSG_LOAD_SUCCESS = 2
        const val MSG_LOAD_FAILED = 3
    }

    /**
     * Index of the page last shown, 0..3; the login branch for "mine" uses it to re-check the
     * previous tab's button.
     */
    private var mCurrent = 0
    private var mPresenter: MainPresenter? = null

    //退出时间
    private var firstClickBackTime: Long = 0
    /**
     * Pages in display order, filled by initTabItemData; the pager adapter reads them by position.
     */
    val mFragments: MutableList<Fragment> = ArrayList()
    var mHomeFragment: HomeFragment = HomeFragment()
    private val mLiveFragment: LiveFragment = LiveFragment()
    private val mFriendFragment: FriendFragment = FriendFragment()
    private val mMyFragment: MyFragment = MyFragment()

    /**
     * A new intent can pick a tab through the "m_data" extra; a missing extra or a null intent
     * selects home (0).
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setTabIndex(intent?.getIntExtra("m_data", 0) ?: 0)
    }

    override fun initView() {
        setToolBar()
        StatusBarUtil.setLightMode(this)
        mPresenter = MainPresenter()
        mPresenter!!.attachView(this)
        // The prompt shows while is_first is unset or true. Declining closes the activity, so the
        // SDK, the tabs and the version check wait for acceptance.
        if (kv?.decodeBool("is_first", true) == true) {
            val dialog = PolicyDialogFragment.newInstance({
                kv!!.encode("is_first", false)
                // is_auditing counts as true when not stored, which also hides the live tab in
                // initTabItemData.
                MainApplication.getInstance().initSDK(kv!!.decodeBool("is_auditing", true))
                initTabItemData()
                mPresenter?.checkVersion()
            }, {
                finish()
            })
            dialog.show(supportFragmentManager, "first")
        } else {
            MainApplication.getInstance().initSDK(kv!!.decodeBool("is_auditing", true))
            initTabItemData()
            mPresenter?.checkVersion()
        }
    }

    /**
     * Call once per activity, since each call appends the fragments again. Live sits at index 2
     * only when not auditing; otherwise "mine" directly follows friend.
     */
    private fun initTabItemData(defaultIndex: Int? = 0) {
        mFragments.add(mHomeFragment)
        mFragments.add(mFriendFragment)
        if (!kv!!.decodeBool("is_auditing", true)) {
            mFragments.add(mLiveFragment)
            findViewById<RadioButton>(R.id.home_rb3).visibility = View.VISIBLE
        } else {
            findViewById<RadioButton>(R.id.home_rb3).visibility = View.GONE
        }
        mFragments.add(mMyFragment)
        // A limit of 3 keeps every one of the at most four pages alive, so switching tabs does not
        // re-create their views.
        findViewById<ViewPager2>(R.id.view_page).offscreenPageLimit = 3
        // The adapter returns the held instances, so each tab keeps the same fragment object.
        findViewById<ViewPager2>(R.id.view_page).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return mFragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return mFragments[position]
            }
        }
        findViewById<ViewPager2>(R.id.view_page).currentItem = defaultIndex ?: 0
        // Swiping is off, so pages change only through the RadioGroup listener below or
        // setTabIndex.
        findViewById<ViewPager2>(R.id.view_page).isUserInputEnabled = false
        findViewById<RadioGroup>(R.id.home_rg).setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.home_rb1 -> {
                    findViewById<TextView>(R.id.title_tv).text =
                        getString(R.string.hh_technology)
                    findViewById<ViewPager2>(R.id.view_page).setCurrentItem(0, false)
                    mCurrent = 0
                }
                R.id.home_rb2 -> {
                    findViewById<TextView>(R.id.title_tv).text =
                        getString(R.string.friend_circle)
                    findViewById<ViewPager2>(R.id.view_page).setCurrentItem(1, false)
                    mCurrent = 1
                }
                R.id.home_rb3 -> {
                    findViewById<TextView>(R.id.title_tv).text =
                        getString(R.string.live_venues)
                    findViewById<ViewPager2>(R.id.view_page).setCurrentItem(2, false)
                    mCurrent = 2
                }
                // Without a login, Login() is called and the previous page's button is re-checked.
                // That fires this listener again and restores the title and pager of that tab. An
                // mCurrent other than 1 or 2 falls back to home.
                R.id.home_rb4 -> {
                    if (!UserManager.isLogin()) {
                        Login()
                        findViewById<RadioGroup>(R.id.home_rg).check(
                            when (mCurrent) {
                                1 -> R.id.home_rb2
                                2 -> R.id.home_rb3
                                else -> R.id.home_rb1
                            }
                        )
                    } else {
                        findViewById<TextView>(R.id.title_tv).text =
                            getString(R.string.mine)
                        findViewById<ViewPager2>(R.id.view_page).setCurrentItem(3, false)
                        mCurrent = 3
                    }
                }
            }
        }
    }

    /**
     * Checks the matching button, which fires the listener: it moves the pager, updates the title
     * and mCurrent, and asks for a login before "my". Indices outside 0..3 change nothing, nor
     * does 2 while the live tab is hidden (auditing).
     */
    fun setTabIndex(index: Int) {
        when (index) {
            0 -> findViewById<RadioButton>(R.id.home_rb1).isChecked = true
            1 -> findViewById<RadioButton>(R.id.home_rb2).isChecked = true
            2 -> if (findViewById<RadioButton>(R.id.home_rb3).visibility == View.VISIBLE) findViewById<RadioButton>(R.id.home_rb3).isChecked = true
            3 -> findViewById<RadioButton>(R.id.home_rb4).isChecked = true
        }
    }

    /**
     * The first press, or one more than 2000 ms after the last recorded press, stores its time and
     * shows a hint; a press within 2000 ms closes the activity. Example: presses at 10,000 and
     * 11,500 ms differ by 1,500, so the second one finishes.
     */
    private fun exitBy2Click() {
        val secondClickBackTime = System.currentTimeMillis()
        if (secondClickBackTime - firstClickBackTime > 2000) {
            firstClickBackTime = secondClickBackTime
            ToastUtil.showShort("再按一次退出程序")
        } else {
            finish()
        }
    }

    /**
     * super is not called, so back always goes through exitBy2Click.
     */
    override fun onBackPressed() {
        exitBy2Click()
    }

    override fun getContentResId(): Int {
        return R.layout.activity_main
    }

    /**
     * Only an explicit update == true opens the dialog; false or null does nothing.
     */
    override fun versionSuccess(it: VersionInfo?) {
        if (it?.update == true) {
            initDownloadDialog(it)
        }
    }

    private fun initDownloadDialog(bean: VersionInfo?) {
        // While the stored ignore_time lies ahead, an optional update (force == false) is skipped.
        // A forced one, or one with a null force, still shows.
        if (System.currentTimeMillis() < kv!!.decodeLong("ignore_time")) {
            if (bean?.force == false) {
                return
            }
        }
        val dialog = CommonDialog(mContext)
        dialog.setCancelable(false)
        dialog.setTitle("发现新版本(v${bean?.version})")
            .setMessage(bean?.updates)
            .setPositive("立即更新")
            .setSingle(bean?.force ?: true)
            .setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    // A null url becomes an empty string, and the dialog is left open.
                    val url = bean?.url ?: ""
                    startDownload(url)
                }

                override fun onNegativeClick() {
                    // Postpones optional prompts by period seconds, converted to ms; without a
                    // period the pause is 2 h (7,200,000 ms). Example: period 600 sets ignore_time
                    // to now + 600,000.
                    kv!!.encode("ignore_time", System.currentTimeMillis() + (bean?.period?.times(1000)
                        ?: 2 * 60 * 60 * 1000L))
                    dialog.dismiss()
                }
            }).show()
    }

    /**
     * Requests storage write permission first, then hands the url to FileDownloadManager from the
     * observer's success callback.
     */
    private fun startDownload(url: String) {
        val rxPermissions = RxPermissions(mContext)
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(object : BaseObjectObserver<Boolean?>() {
                override fun onSuccess(granted: Boolean?) {
                    FileDownloadManager(mContext).startDownload(url)
                }

                override fun onFailure(e: Throwable) {}
            })
    }
}
