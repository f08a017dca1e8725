/*
 * Lets the signed-in user edit their nickname and avatar, and log out. On start it asks the
 * presenter for temporary storage credentials, and stsSuccess turns them into an OssService. An
 * avatar change goes from the album or camera to PreviewActivity for cropping, and is then
 * uploaded to that service; its object key is later sent with the nickname through setUserInfo.
 * The save button and the upload callback share mUploading, mSaveAfterUpload and mAvatar, so a
 * save pressed mid-upload waits until the upload ends. saveSuccess stores the new values locally
 * and closes the screen with RESULT_OK.
 */
package com.telrorex.hhcx.activity.user

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.FileProvider
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.telrorex.hhcx.MainApplication
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.MainActivity
import com.telrorex.hhcx.activity.photo.PreviewActivity
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.fragment.user.PhotoSelectFragment
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseObjectObserver
import com.telrorex.hhcx.model.StsResponse
import com.telrorex.hhcx.service.OssService
import com.telrorex.hhcx.utils.AESCipher
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.SDPathUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.UserManager
import com.jaeger.library.StatusBarUtil
import com.makeramen.roundedimageview.RoundedImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_user_info.*
import java.io.File
import java.io.IOException

class UserInfoActivity : BaseMvpActivity<UserInfoContract.View, UserInfoPresenter>(), UserInfoContract.View {
    private var mPresenter: UserInfoPresenter? = null
    /**
     * Stays null until stsSuccess runs; while it is null, a cropped avatar is shown but never
     * uploaded.
     */
    private var mService: OssService? = null

    private var photoPath = ""
    private lateinit var imageUri: Uri

    /**
     * Object key of the last successful upload; empty means the avatar is unchanged, so save sends
     * the stored image path instead.
     */
    private var mAvatar = ""
    /** The key of the avatar upload in flight (empty when none), and whether a save waits for it. */
    private var mUploading = ""
    private var mSaveAfterUpload = false

    override fun getContentResId(): Int {
        return R.layout.activity_user_info
    }

    override fun initView() {
        mPresenter = UserInfoPresenter()
        mPresenter?.attachView(this)

        // Credentials are fetched up front, because the upload service can only be built once this
        // call succeeds.
        mPresenter?.getSts()

        back_iv.setOnClickListener { finish() }

        StatusBarUtil.setLightMode(mContext)

        // The stored image value is a path relative to ImgHostUrl, the same form as the upload
        // keys that saveSuccess writes back.
        ImageUtil.displayImage(avatar, AppConfig.ImgHostUrl+UserManager.getUserImg(), 0)
        name_et.setText(UserManager.getUserName())
        phone.setText(UserManager.getUserPhone())

        avatar.setOnClickListener {
            //选择相册、拍照
            PhotoSelectFragment.newInstance({
                // Album choice needs storage write permission; on denial the user is sent to
                // system settings, and if the first start throws, it is tried again with the
                // platform constant.
                RxPermissions(mContext)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(object : BaseObjectObserver<Boolean>() {
                        override fun onSuccess(granted: Boolean?) {
                            if (granted == true) {
                                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                startActivityForResult(intent, ALBUM_RESULT)
                            } else {

                                ToastUtil.showShort("请设置允许存储权限")
                                val intent = Intent()
                                intent.setAction("android.settings.SETTINGS")
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                try {
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    intent.setAction(Settings.ACTION_SETTINGS)
                                    try {
                                        startActivity(intent)
                                    } catch (ex: Exception) {
                                    }

                                }
                            }
                        }

                        override fun onFailure(e: Throwable) {
                        }
                    })

            }, {
                // Camera choice: RxPermissions emits true only when all three permissions are
                // granted, otherwise the settings fallback runs.
                RxPermissions(mContext)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                    .subscribe(object : BaseObjectObserver<Boolean>() {
                        override fun onSuccess(granted: Boolean?) {
                            if (granted == true) {
                                takeCamera()
                            } else {

                                ToastUtil.showShort("请设置允许存储、相机权限")
                                val intent = Intent()
                                intent.setAction("android.settings.SETTINGS")
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                try {
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    intent.setAction(Settings.ACTION_SETTINGS)
                                    try {
                                        startActivity(intent)
                                    } catch (ex: Exception) {
                                    }

                                }
                            }
                        }

                        override fun onFailure(e: Throwable) {
                        }
                    })
            }).show(supportFragmentManager, "")
        }

        save.setOnClickListener {
            // Drops taps that QuickClickUtils counts as too fast, so one press sends at most one
            // request.
            if (QuickClickUtils.isFastClick()) {
                return@setOnClickListener
            }

            if (name_et.text.toString().length == 0) {
                ToastUtil.showShort("请输入昵称")
                return@setOnClickListener
            }

            // While a new image is uploading, the save waits for it. When no new image was
            // uploaded, the stored image path is sent back unchanged so saving only the nickname
            // keeps the avatar.
            if (mUploading.isNotEmpty()) {
                mSaveAfterUpload = true
                return@setOnClickListener
            }
            mPresenter?.setUserInfo(name_et.text.toString(), if (mAvatar.isEmpty())UserManager.getUserImg() else mAvatar)
        }

        logout.setOnClickListener {
            val dialog = AlertDialog.Builder(mContext)
            dialog.setMessage("确定退出登录？")
            dialog.setNegativeButton(getString(R.string.cancel), null)
            // Logs out and opens MainActivity; this activity itself is not finished here.
            dialog.setPositiveButton(getString(R.string.confirm)) { _, _ ->
                MainApplication.getInstance().LogOut()
                startActivity(Intent(mContext, MainActivity::class.java))
            }
            dialog.show()
        }
    }

    // 切换服务器环境（未绑定到任何控件）
    private fun showHostSwitchDialog(view: View): Boolean {
        // The cached Retrofit instance is cleared before any choice is made, even if the dialog is
        // dismissed.
        MyRetrofit.retrofit = null
        val options = arrayOf("test", "uat", "api")
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, options)
        AlertDialog.Builder(this).setAdapter(adapter) { dialog, which ->

            if (which == 0) {
                AppConfig.BaseHostUrl = "https://test-agent-api.flights.example"
                AppConfig.ImgHostUrl = "https://uat-d-cdn.flights.example/"
                AppConfig.Bucket = "air-oss-uat"
            } else if (which == 1) {
                AppConfig.BaseHostUrl = "https://uat-agent-api.flights.example"
                AppConfig.ImgHostUrl = "https://uat-d-cdn.flights.example/"
                AppConfig.Bucket = "air-oss-uat"
            } else if (which == 2) {
                AppConfig.BaseHostUrl = "https://api.flights.example"
                AppConfig.ImgHostUrl = "https://prod-d-cdn.flights.example/"
                AppConfig.Bucket = "air-oss-prod"
            }

            // Any choice logs out and goes to MainActivity; an index outside 0..2 changes no
            // config but still logs out.
            MainApplication.getInstance().LogOut()
            startActivity(Intent(mContext, MainActivity::class.java))
        }.show()


        return true
    }

    internal fun takeCamera() {
        // The same fixed name is reused for each capture, and onActivityResult rebuilds this path
        // rather than reading photoPath or imageUri.
        val file = File(externalCacheDir, "avatar.jpg") //创建File对象，用于存储拍照后的图片
        photoPath = file!!.absolutePath
        try {
            // Deleting and recreating leaves an empty file, so the camera app writes a fresh image
            // into it.
            if (file!!.exists()) {
                file!!.delete()
            }
            file!!.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, "com.telrorex.hhcx.fileProvider", file)
        } else {
            imageUri = Uri.fromFile(file!!)
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)  //启动照相Intent
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, TAKE_PHOTO_RESULT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //从相册返回的数据
        if (requestCode == ALBUM_RESULT) {
            // A cancelled pick can return no Intent; then nothing happens.
            if (data == null) {
                return
            }
            if (resultCode == Activity.RESULT_OK) {
                //内容提供者
                val uri = data?.data
                // The picked content URI goes straight to the crop screen.
                startPhotoZoom(uri!!)
            }
        }

        //从相机返回的数据
        if (resultCode == Activity.RESULT_OK) {
            // The captured image is read from the fixed cache file, because its location was set
            // through EXTRA_OUTPUT and is not taken from data.
            if (requestCode == TAKE_PHOTO_RESULT) {

                startPhotoZoom(Uri.fromFile(File(externalCacheDir, "avatar.jpg")))

            }
        }

        //从截图返回的数据
        if (requestCode == CUTTING_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val bitmap = data.getByteArrayExtra("bitmap")
                val bit = BitmapFactory.decodeByteArray(bitmap, 0, bitmap?.size?:0)
                // If decoding fails, the bitmap is null and nothing is saved, shown or uploaded.
                if (bit == null) {
                    return
                }
                SDPathUtils.saveBitmap("hh_avatar.jpg", bit, mContext)

                avatar.setImageBitmap(bit)
                // The upload reads this path under filesDir; it must stay in step with where
                // SDPathUtils.saveBitmap writes hh_avatar.jpg.
                val path = mContext.getFilesDir().toString() + "/images/hh_avatar.jpg"
                // Without credentials, the new avatar is only shown locally, and a save then still
                // sends the old image path.
                if (mService != null) {
                    uploadOssFile(path)
                }
            }
        }
    }

    private fun startPhotoZoom(uri: Uri) {

        // The crop step runs in PreviewActivity, and its result returns under CUTTING_PHOTO.
        val intent = Intent(mContext, PreviewActivity::class.java)
        intent.setDataAndType(uri, "image/jpeg")
        startActivityForResult(intent, CUTTING_PHOTO)
    }

    override fun stsSuccess(it: StsResponse?) {
        // Missing credential fields become empty strings, so an OssService is built even from a
        // partial or null response.
        mService = initOSS(it?.AccessKeyId?:"", it?.AccessKeySecret?:"", it?.SecurityToken?:"")
    }

    private fun initOSS(accessKeyId: String, accessKeySecret: String, securityToken: String) :OssService{
        val credentialProvider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)

        val conf = ClientConfiguration()
        // Timeouts are 15 s (15 * 1000 ms) for both connection and socket, with up to 5 parallel
        // requests and 2 retries after a failure.
        conf.connectionTimeout = 15 * 1000 // 连接超时

        conf.socketTimeout = 15 * 1000 // socket超时

        conf.maxConcurrentRequest = 5 // 最大并发请求数

        conf.maxErrorRetry = 2 // 失败后最大重试次数

        val oss = OSSClient(mContext, "oss-cn-beijing.aliyuncs.com", credentialProvider, conf)
        OSSLog.enableLog()
        // The bucket is read now, so a later change to AppConfig.Bucket does not affect this
        // service.
        return OssService(oss, AppConfig.Bucket)
    }

    private fun uploadOssFile(path: String) {
        // Each upload gets a fresh object key from the md5 of the current time, so a new avatar
        // never overwrites an earlier object; mAvatar takes the key only once the upload has
        // succeeded, and a save tapped meanwhile runs then.
        val key = "user/" + AESCipher.md5(System.currentTimeMillis().toString()) + ".jpg"
        mUploading = key
        // runOnUiThread keeps the state shared with the save button on the main thread, whichever
        // thread the callback runs on.
        mService?.asyncPutImage(key, path) { uploaded ->
            runOnUiThread {
                // A result from an older upload is ignored: if upload A starts and then B, A's
                // callback sees mUploading equal to B's key and changes nothing.
                if (key != mUploading) return@runOnUiThread
                mUploading = ""
                if (uploaded) mAvatar = key else ToastUtil.showShort("头像上传失败")
                if (mSaveAfterUpload) {
                    mSaveAfterUpload = false
                    // On failure the pending save is dropped, not retried, and the user has to tap
                    // save again.
                    if (uploaded) mPresenter?.setUserInfo(name_et.text.toString(), mAvatar)
                }
            }
        }
    }

    override fun saveSuccess() {
        UserManager.setUserName(name_et.text.toString())
        mAvatar?.let {
            // Only a newly uploaded key replaces the stored image path; otherwise the old one is
            // kept.
            if (mAvatar.isNotEmpty()) {
                UserManager.setUserImg(mAvatar)
            }
        }
        ToastUtil.showShort("保存成功")
        // Reached only after the server confirms the save.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /**
         * Request codes for album pick, camera capture and crop, matched in onActivityResult.
         */
        const val ALBUM_RESULT = 101
        const val TAKE_PHOTO_RESULT = 102
        const val CUTTING_PHOTO = 103
    }
}
