/*
 * Shows one sns post in detail: initView reads the post id from the "m_data" extra and asks the
 * presenter to load it, and dataSuccess fills the header, text, picture banner, like and comment
 * controls from the returned SnsInfo. The owner-only edit and delete actions, the like toggle and
 * the comment link all pass the same id on, either to the presenter or to other screens. An edit
 * that returns RESULT_OK triggers a full reload, and a confirmed delete finishes this screen with
 * RESULT_OK. The like state lives only in the like label's text, not in a field.
 */
package com.telrorex.hhcx.activity.sns

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.photo.PicturePreviewActivity
import com.telrorex.hhcx.adapter.sns.SnsBannerAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.sns.SnsInfo
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.UserManager
import com.telrorex.hhcx.utils.extractNumber
import com.jaeger.library.StatusBarUtil
import com.makeramen.roundedimageview.RoundedImageView
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import kotlinx.android.synthetic.main.activity_friend_detail.*
import java.io.Serializable

class SnsDetailActivity : BaseMvpActivity<SnsDetailContract.View, SnsDetailPresenter>(), SnsDetailContract.View {

    /**
     * Created in initView, and every network call in this class goes through it, so it is null
     * until initView has run.
     */
    private var mPresenter: SnsDetailPresenter? = null
    /**
     * Stays empty when the extra is missing, and that empty id is still used for load, delete,
     * like, unlike and the comment list.
     */
    private var mId: String = ""
    override fun getContentResId(): Int = R.layout.activity_friend_detail

    override fun initView() {
        mPresenter = SnsDetailPresenter().apply { attachView(this@SnsDetailActivity) }
        back_iv.setOnClickListener {
            finish()
        }
        StatusBarUtil.setLightMode(mContext)
        if (intent.hasExtra("m_data")) {
            mId = intent.getStringExtra("m_data") ?: ""
        }
        mPresenter?.getData(mId)
    }

    override fun dataSuccess(sns: SnsInfo?) {
        // The more menu appears only when the post's user_id matches the signed-in user's id.
        more.visibility = if (sns?.user_id == UserManager.getUserId()) View.VISIBLE else View.GONE
        more.setOnClickListener {
            val deleteAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayOf("编辑", "删除"))
            // Item 0 opens the editor with the whole post under request code 100. Item 1 asks for
            // confirmation before deleting by mId, and cancel does nothing.
            AlertDialog.Builder(this)
                    .setAdapter(deleteAdapter) { _, which ->
                        when (which) {
                            0 -> {
                                val intent = Intent(mContext, SnsEditActivity::class.java)
                                intent.putExtra("m_data", sns)
                                startActivityForResult(intent, 100)

                            }
                            1 -> {
                                val dialog = AlertDialog.Builder(mContext)
                                dialog.setMessage("确认删除？")
                                dialog.setPositiveButton(getString(R.string.confirm)) { _, _ ->
                                    mPresenter?.deleteSubject(mId)
                                }
                                dialog.setNegativeButton(getString(R.string.cancel), null)
                                dialog.show()
                            }
                        }
                    }
                    .show()

        }
        ImageUtil.displayImage(avatar, AppConfig.ImgHostUrl + sns?.head_img, 0)
        avatar.setOnClickListener {
            val intent = Intent(mContext, PicturePreviewActivity::class.java)
            // The preview gets a one-element list holding only the avatar path.
            intent.putExtra("m_data", arrayListOf(sns?.head_img))
            startActivity(intent)
        }
        name.text = sns?.nickname
        time.text = sns?.create_time
        title_tv.text = sns?.title
        content.text = sns?.content

        // Banner height follows the tallest picture, limited to the screen height minus 800 and at least 600
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        val images = ArrayList<String>()
        var height = 0
        sns?.pics?.forEach {
            images.add(it.url ?: "")
            // A missing h counts as 0, so a post with no heights falls to the 600 floor.
            val h = it.h?.extractNumber()?.toInt() ?: 0
            if (h > height) {
                height = it.h?.extractNumber()?.toInt() ?: 0
            }
        }
        // Example: a 2400 px screen gives a cap of 1600, so a tallest picture of 2000 becomes 1600
        // and one of 300 becomes 600. On a screen under 1400 px the floor is applied last and wins
        // over the cap.
        val finalHeight = screenHeight - 800
        if (height > finalHeight) height = finalHeight
        if (height < 600) height = 600
        banner.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)

        (banner as Banner<String, SnsBannerAdapter>).run {
            // Tapping an item opens the preview with all picture urls plus the callback's argument
            // under "m_date".
            setAdapter(SnsBannerAdapter(images) {
                val intent = Intent(mContext, PicturePreviewActivity::class.java)
                intent.putExtra("m_data", images)
                intent.putExtra("m_date", it)
                startActivity(intent)
            })
            setIndicator(RectangleIndicator(mContext))
            isAutoLoop(false)
        }
        // bottom_layout is hidden only when status is "1"; any other value, null included, shows
        // it.
        bottom_layout.visibility = if (sns?.status != "1") View.VISIBLE else View.GONE

        // A liked post shows its count and an unliked one shows the like string. The click handler
        // below reads this text back to choose between like and unlike.
        like.text = if (sns?.liked == true) sns.like_num else getString(R.string.like)
        like.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, if (sns?.liked == true) R.mipmap.like_true else R.mipmap.like_false), null, null)
        like.setOnClickListener {
            // Rapid repeat taps are dropped before the login check or any request.
            if (QuickClickUtils.isFastClick()) return@setOnClickListener
            if (!UserManager.isLogin()) {
                Login()
                return@setOnClickListener
            }
            if (like.text.toString() == getString(R.string.like)) {
                // Only liking one's own post is blocked; unliking skips this check.
                if (UserManager.getUserId() == sns?.user_id) {
                    ToastUtil.showShort("不可以给自己发布的内容点赞")
                    return@setOnClickListener
                }
                mPresenter?.doLike(mId)
                // Optimistic count: the server response is ignored, so on failure the display
                // stays out of step until reload; a like_num that is null or not an integer throws
                // or shows "null". A post liked when loaded counts the user's like already.
                like.text = (sns?.like_num?.toInt()?.plus(if (sns?.liked == true) 0 else 1)).toString()
                like.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, R.mipmap.like_true), null, null)
            } else {
                mPresenter?.doUnLike(mId)
                like.text = getString(R.string.like)
                like.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, R.mipmap.like_false), null, null)
            }
        }
        comment.text = sns?.comment_num
        comment.setOnClickListener {
            if (!UserManager.isLogin()) {
                Login()
                return@setOnClickListener
            }
            val intent = Intent(mContext, CommentListActivity::class.java)
            intent.putExtra("m_data", mId)
            startActivity(intent)
        }
    }

    /**
     * Reloads whenever a child returns RESULT_OK, whatever the request code; only the editor is
     * started for a result here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            mPresenter?.getData(mId)
        }
    }

    /**
     * RESULT_OK tells the opening screen that the post is gone.
     */
    override fun deleteSuccess() {
        ToastUtil.showShort("删除成功")
        setResult(Activity.RESULT_OK)
        finish()
    }
}
