/*
 * Lets the user write a titled post, attach up to nine images from the gallery or camera, and
 * submit it once every image is stored in OSS. The presenter first fetches STS credentials;
 * stsSuccess builds the OSS client and uploads any pictures already in the grid. Each pick from
 * the picture selector goes through analyticalSelectResults, which replaces the grid contents and
 * starts one upload per picture. Finished uploads add their object key to a shared set. The
 * release button rebuilds the same keys from the grid and only calls the presenter when every key
 * is in that set. The private nested classes plug compression, sandbox copying, limit tips, audio
 * recording and preview deletion into the picture selector.
 */
package com.telrorex.hhcx.activity.sns

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.common.CommonWebViewActivity
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.fragment.user.PhotoSelectFragment
import com.telrorex.hhcx.http.api.observer.BaseObjectObserver
import com.telrorex.hhcx.model.StsResponse
import com.telrorex.hhcx.model.sns.ImgInfo
import com.telrorex.hhcx.service.OssService
import com.telrorex.hhcx.utils.AESCipher
import com.telrorex.hhcx.utils.LogUtil
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.UserManager
import com.telrorex.hhcx.widget.photoselect.FullyGridLayoutManager
import com.telrorex.hhcx.widget.photoselect.GlideEngine
import com.telrorex.hhcx.widget.photoselect.GridImageAdapter
import com.jaeger.library.StatusBarUtil
import com.luck.picture.lib.animators.AnimationType
import com.luck.picture.lib.basic.IBridgePictureBehavior
import com.luck.picture.lib.basic.PictureCommonFragment
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectLimitType
import com.luck.picture.lib.config.SelectorConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.engine.CompressEngine
import com.luck.picture.lib.engine.CropFileEngine
import com.luck.picture.lib.engine.SandboxFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnCallbackIndexListener
import com.luck.picture.lib.interfaces.OnCallbackListener
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener
import com.luck.picture.lib.interfaces.OnRecordAudioInterceptListener
import com.luck.picture.lib.interfaces.OnSelectLimitTipsListener
import com.luck.picture.lib.language.LanguageConfig
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.permissions.PermissionConfig
import com.luck.picture.lib.permissions.PermissionResultCallback
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.utils.DateUtils
import com.luck.picture.lib.utils.DensityUtil
import com.luck.picture.lib.utils.MediaUtils
import com.luck.picture.lib.utils.SandboxTransformUtils
import com.luck.picture.lib.utils.SdkVersionUtils
import com.luck.picture.lib.utils.ToastUtils
import com.luck.picture.lib.widget.MediumBoldTextView
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 社区-发布话题
 */
class SnsReleaseActivity : BaseMvpActivity<SnsReleaseContract.View, SnsReleasePresenter>(), SnsReleaseContract.View, IBridgePictureBehavior{
    /**
     * Created and attached in initView, separate from anything the base class may hold; every call
     * goes through it with safe calls, so nothing happens while it is null.
     */
    private var mPresenter: SnsReleasePresenter? = null
    /**
     * Null until stsSuccess runs; until then uploadOssFile does nothing because of the safe call,
     * and stsSuccess makes up for it by uploading the whole grid.
     */
    private var mService: OssService? = null
    /**
     * Built in onCreate over mData; the click handlers, the preview listener and the result
     * parsing all read and replace pictures through its data list.
     */
    lateinit var mAdapter : GridImageAdapter
    /**
     * Backing list handed to the adapter; a restored selection is copied into it after the adapter
     * is built.
     */
    private val mData = ArrayList<LocalMedia>()
    /**
     * Rebuilt from scratch on every release click, so it never carries images from an earlier
     * attempt.
     */
    private var picList = ArrayList<ImgInfo>()
    // The object keys whose upload finished (added on the upload's thread).
    private val uploadedKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Must be assigned in onCreate, because the ActivityResult API only accepts registration
     * before the activity is started; the gallery path hands it to forResult.
     */
    lateinit var launcherResult:  ActivityResultLauncher<Intent>

    override fun getContentResId(): Int {
        return R.layout.activity_release_sns
    }

    /**
     * Starts the credential request right away, so uploads can begin as soon as stsSuccess
     * arrives, and wires the back arrow to finish.
     */
    override fun initView() {
        mPresenter = SnsReleasePresenter()
        mPresenter?.attachView(this)
        // The answer arrives in stsSuccess; if the request fails, mService stays null and no
        // picture is ever uploaded, so release keeps showing the not-uploaded toast.
        mPresenter?.getSts()

        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        StatusBarUtil.setLightMode(mContext)
    }

    /**
     * Sets up the grid, the selector callbacks, the title counter and the release and agreement
     * buttons; savedInstanceState may restore a picked list that is uploaded later by stsSuccess.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //动态注册
        launcherResult = createActivityResultLauncher();

        // Four columns, matching the spacing decoration's span count below; change both together.
        val manager = FullyGridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = manager
        //取消RecyclerView的变更动画
        val itemAnimator: RecyclerView.ItemAnimator? = findViewById<RecyclerView>(R.id.recycler).getItemAnimator()
        // Turning off change animations keeps cells from flashing when a single item is refreshed;
        // the cast assumes the animator is a SimpleItemAnimator.
        if (itemAnimator != null) {
            (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }
        // 8 dp gaps between the four columns, converted to pixels for this screen's density; false
        // leaves the outer edges without spacing.
        findViewById<RecyclerView>(R.id.recycler).addItemDecoration(
            GridSpacingItemDecoration(4, DensityUtil.dip2px(this, 8f), false)
        )
        mAdapter = GridImageAdapter(mContext, mData)
        // Nine is also the gallery limit passed to setMaxSelectNum and the count checked before
        // opening the camera; all three must agree.
        mAdapter.setSelectMax(9)
        findViewById<RecyclerView>(R.id.recycler).setAdapter(mAdapter)

        // Restores what onSaveInstanceState stored under the same key; when nothing was stored,
        // the grid starts empty.
        savedInstanceState?.getParcelableArrayList<LocalMedia>("selectorList")?.let {
            mData.clear()
            mData.addAll(it)
        }

        val imageEngine = GlideEngine.createGlideEngine()
        val selectorStyle = PictureSelectorStyle() // 样式
        // Both the gallery and the camera are limited to images, so the video branches in
        // analyticalSelectResults are not reached from these pickers.
        val chooseMode = SelectMimeType.ofImage()

        mAdapter.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            // Called for the add cell; it shows a sheet whose first callback opens the gallery and
            // whose second opens the camera.
            override fun openPicture() {
                // Gallery branch: storage permissions are asked for each time, and the selector
                // receives the current grid as preselected data, so the returned list is the full
                // new selection rather than an addition.
                PhotoSelectFragment.newInstance({
                    //申请存储权限
                    val rxPermission = RxPermissions(mContext)
                    // RxPermissions reports one Boolean that is true only when every requested
                    // permission is granted.
                    rxPermission.request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ).subscribe(object : BaseObjectObserver<Boolean>() {
                        override fun onSuccess(granted: Boolean) {
                            // The selector is limited to nine images and multiple selection, with
                            // compression and sandbox engines from the nested classes below; its
                            // result comes back through launcherResult.
                            if (granted == true) {
                                PictureSelector.create(mContext)
                                    .openGallery(chooseMode)
                                    .setSelectorUIStyle(selectorStyle)
                                    .setImageEngine(imageEngine)
                                    .setCropEngine(null as CropFileEngine?) //单独图片剪裁
                                    .setCompressEngine(ImageCompressEngine()) //单独图片压缩
                                    .setSandboxFileEngine(MeSandboxFileEngine()) // 沙盒文件处理
                                    .setCameraInterceptListener(null) // 自定义拍照或录制
                                    .setRecordAudioInterceptListener(MeOnRecordAudioInterceptListener()) // 自定义录音
                                    .setSelectLimitTipsListener(MeOnSelectLimitTipsListener())
                                    .setEditMediaInterceptListener(null) // 自定义图片编辑功能
                                    .setPermissionDescriptionListener(null) // 设置权限描述回调
                                    .setPreviewInterceptListener(null)
                                    .setPermissionDeniedListener(null)
                                    .setInjectLayoutResourceListener(null) //注入自定义布局
                                    .setSelectionMode(SelectModeConfig.MULTIPLE) //单选或是多选
                                    .setLanguage(LanguageConfig.CHINESE) //语言 default:中文
                                    .setQuerySortOrder("")
                                    .setOutputCameraDir("") //自定义相机输出目录
                                    .setOutputAudioDir("") //自定义录音输出目录
                                    .setQuerySandboxDir("") //自定义沙盒查询目录
                                    .isDisplayTimeAxis(true) // 显示时光轴
                                    .isOnlyObtainSandboxDir(false)
                                    .isPageStrategy(true) // 开启分页模式
                                    .isOriginalControl(false) // 是否开启原图功能
                                    .isDisplayCamera(false) //展示相机
                                    .isOpenClickSound(false) // 是否开启点击声音
                                    .setSkipCropMimeType(null) // 跳过裁剪的类型设置
                                    .isFastSlidingSelect(true) // 是否支持滑动多选
                                    .isWithSelectVideoImage(false)
                                    .isPreviewFullScreenMode(true)
                                    .isPreviewZoomEffect(true)
                                    .isPreviewImage(true)
                                    .isPreviewVideo(false)
                                    .isPreviewAudio(false)
                                    .isMaxSelectEnabledMask(true)
                                    .isDirectReturnSingle(false)
                                    .setMaxSelectNum(9) //图片多选限制
                                    .setMaxVideoSelectNum(1) //视频多选限制
                                    .setRecyclerAnimationMode(AnimationType.DEFAULT_ANIMATION)
                                    .isGif(false)
                                    .setSelectedData(mAdapter.data)
                                    .forResult(launcherResult);
                            } else {
                                // When permission is refused, the user is sent to the system
                                // settings screen instead of being asked again.
                                ToastUtil.showShort("请设置允许存储权限")
                                val intent = Intent()
                                // The first attempt adds FLAG_ACTIVITY_NEW_TASK; if starting
                                // fails, it retries once with the same intent, and a second
                                // failure is ignored so the screen stays open.
                                try {
                                    intent.action = Settings.ACTION_SETTINGS
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    intent.action = Settings.ACTION_SETTINGS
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
                    // Camera branch: a full grid stops here, since a new photo could not be added
                    // past nine.
                    if (mAdapter.data.size == 9) {
                        ToastUtil.showShort("最多可以选择9张图片")
                    } else {
                        //申请拍摄权限
                        val rxPermission = RxPermissions(mContext)
                        rxPermission.request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ).subscribe(object : BaseObjectObserver<Boolean>() {
                            override fun onSuccess(granted: Boolean) {
                                if (granted == true) {
                                    // This call passes no launcher to forResult, so its result is
                                    // handled by onSelectFinish through IBridgePictureBehavior;
                                    // both paths end in analyticalSelectResults.
                                    PictureSelector.create(mContext)
                                        .openCamera(chooseMode)
                                        .setCameraInterceptListener(null)
                                        .setRecordAudioInterceptListener(MeOnRecordAudioInterceptListener())
                                        .setCropEngine(null as CropFileEngine?) //单独图片剪裁
                                        .setCompressEngine(ImageCompressEngine()) //单独图片压缩
                                        .setSandboxFileEngine(MeSandboxFileEngine())
                                        .isOriginalControl(false)
                                        .setPermissionDescriptionListener(null)
                                        .setOutputAudioDir("")
                                        .setSelectedData(mAdapter.data)
                                        .forResult()
                                } else {
                                    ToastUtil.showShort("请设置允许存储、相机权限")
                                    val intent = Intent()
                                    try {
                                        intent.action = Settings.ACTION_SETTINGS
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                        intent.action = Settings.ACTION_SETTINGS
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
                    }
                }).show(supportFragmentManager, "")
            }

            /**
             * 查看大图预览
             */
            override fun onItemClick(v: View?, position: Int) {
                // Opens a full-screen preview of the grid at the tapped position; deleting in the
                // preview is routed to MyExternalPreviewEventListener, which updates the grid.
                PictureSelector.create(mContext)
                    .openPreview() // 预览图片
                    .setImageEngine(imageEngine)
                    .setSelectorUIStyle(selectorStyle)
                    .setLanguage(LanguageConfig.CHINESE) // 语言 default:中文
                    .isPreviewFullScreenMode(true)
                    .setExternalPreviewEventListener(MyExternalPreviewEventListener(mAdapter))
                    .startActivityPreview(position, true, mAdapter.data)
            }
        })

        // Only updates the counter; the 100 shown is display text and nothing here cuts input at
        // that length.
        findViewById<AppCompatEditText>(R.id.title_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Example: a 12-character title shows "12/100".
            override fun afterTextChanged(editable: Editable) {
                findViewById<TextView>(R.id.title_num).setText("${findViewById<AppCompatEditText>(R.id.title_et).text.toString().length}/100")
            }
        })
        // Release checks run in this order: fast-click guard, title, content, at least one
        // picture, then upload status; the first failing check shows a toast and returns.
        findViewById<TextView>(R.id.release).setOnClickListener {
            if(QuickClickUtils.isFastClick()){
                return@setOnClickListener
            }
            // Only empty text is rejected; a title made only of spaces passes.
            if(findViewById<AppCompatEditText>(R.id.title_et).text.toString().isEmpty()){
                ToastUtil.showShort("请输入标题")
                return@setOnClickListener
            }
            if(findViewById<AppCompatEditText>(R.id.content).text.toString().isEmpty()){
                ToastUtil.showShort("请输入内容")
                return@setOnClickListener
            }
            // Reads the adapter's list, which is the list analyticalSelectResults replaces and the
            // preview delete shrinks.
            if(mAdapter.data.isEmpty()){
                ToastUtil.showShort("请选择至少一张图片")
                return@setOnClickListener
            }
            // Builds the key list from the same formula as uploadOssFile; if one formula changes
            // and the other does not, no key matches and release is always refused.
            picList.clear()
            for (localMedia in mAdapter.data){
                // Example: a file named a.jpg picked by user 42 gives "dynamic/42" followed by the
                // md5 of "a.jpg" and ".jpg". Height is passed before width, both as strings.
                picList.add(
                    ImgInfo(
                        "dynamic/${UserManager.getUserId()}${AESCipher.md5(localMedia.fileName)}.jpg",
                        localMedia.height.toString(),
                        localMedia.width.toString()
                    )
                )
            }
            // A picture whose upload is still running, failed or never started is not posted
            // under its key; picking again uploads the pictures again.
            if (picList.any { it.url !in uploadedKeys }) {
                ToastUtil.showShort("图片未上传成功，请稍候或重新选择图片")
                return@setOnClickListener
            }
            // Only reached when every key is in uploadedKeys; success comes back as
            // releaseSuccess.
            mPresenter?.releaseSns(
                findViewById<AppCompatEditText>(R.id.title_et).text.toString(),
                findViewById<AppCompatEditText>(R.id.content).text.toString(),
                picList)
        }
        // Opens the convention page in the shared web view by joining the configured host with a
        // fixed path.
        findViewById<TextView>(R.id.agreement).setOnClickListener {
            val intent = Intent(mContext,CommonWebViewActivity::class.java)
            intent.putExtra("url",AppConfig.BaseHostUrl + "/selfDisciplineConvention.html")
            startActivity(intent)
        }
    }

    /**
     * 动态创建异步回调
     */
    private fun createActivityResultLauncher(): ActivityResultLauncher<Intent> {
        // Only RESULT_OK and RESULT_CANCELED are handled; any other code is ignored and the grid
        // keeps its current pictures.
        return registerForActivityResult<Intent, ActivityResult>(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> //得到返回结果
            val resultCode = result!!.getResultCode();
            when (resultCode) {

                // 结果回调
                Activity.RESULT_OK -> {
                    // The returned list is the complete selection, because the selector was given
                    // the grid as preselected data.
                    val selectList: ArrayList<LocalMedia> = PictureSelector.obtainSelectorList(result.data)
                    analyticalSelectResults(selectList)
                }

                Activity.RESULT_CANCELED -> {
                    // 取消
                    LogUtil.i("mxb777", "onActivityResult PictureSelector Cancel")
                }
            }
        }
    }

    /**
     * 解析到返回的数据，进行OSS上传
     */
    private fun analyticalSelectResults(result: ArrayList<LocalMedia>) {
        // Fills in missing sizes before the pictures are shown and uploaded, because the release
        // click copies width and height into each ImgInfo.
        for (media in result) {
            // A size is read from the file only when width or height is 0; media that is neither
            // image nor video keeps its zero values.
            if (media.width == 0 || media.height == 0) {
                if (PictureMimeType.isHasImage(media.mimeType)) {
                    val imageExtraInfo = MediaUtils.getImageSize(mContext, media.path)
                    media.width = imageExtraInfo.width
                    media.height = imageExtraInfo.height
                } else if (PictureMimeType.isHasVideo(media.mimeType)) {
                    val videoExtraInfo = MediaUtils.getVideoSize(mContext, media.path)
                    media.width = videoExtraInfo.width
                    media.height = videoExtraInfo.height
                }
            }
            LogUtil.i("mxb777", "文件名: " + media.fileName)
            LogUtil.i("mxb777", "绝对路径:" + media.realPath)
            LogUtil.i("mxb777",
                "原始宽高: " + media.width + "x" + media.height)
        }
        // Grid changes are posted to the UI thread so that a callback on another thread does not
        // touch the RecyclerView.
        runOnUiThread(Runnable {
            val currentLocalMediaCount = result.size
            // When the new selection fills selectMax, one extra position is removed, the
            // placeholder cell the existing comment refers to. Example: 3 pictures shown with
            // selectMax 9 and 9 returned gives removeSize 4, then 9 inserted.
            val isRemovePreviewPosition = currentLocalMediaCount == mAdapter!!.selectMax
            var removeSize = mAdapter!!.data.size
            if (isRemovePreviewPosition) {
                // 过滤占位数据
                removeSize++
            }
            // The removal is reported before clearing and the insert after adding, so the adapter
            // is told about the old size and then the new one.
            mAdapter!!.notifyItemRangeRemoved(0, removeSize)
            // Replaces rather than appends; earlier keys stay in uploadedKeys, so pictures picked
            // again with the same file name already count as uploaded.
            mAdapter!!.data.clear()
            mAdapter!!.data!!.addAll(result)
            mAdapter!!.notifyItemRangeInserted(0, result.size)

            //进行OSS上传
            for (localMedia in mAdapter!!.data) {
                // Every picture in the new list is uploaded again, including ones already uploaded
                // before; a completed upload only adds its key to the set again.
                uploadOssFile(localMedia)
            }
        })
    }

    /**
     * Saves the grid only when it has pictures; onCreate reads it back under the same key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mAdapter?.let {
            if (it.data != null && it.data.size > 0) {
                outState.putParcelableArrayList(
                    "selectorList", ArrayList(it.data)
                )
            }
        }
    }

    /**
     * Handles selector results delivered through IBridgePictureBehavior rather than the launcher,
     * such as the camera path, with the same ok and cancel handling as the launcher.
     */
    override fun onSelectFinish(result: PictureCommonFragment.SelectorResult?) {
        if (result == null) return
        if (result.mResultCode == RESULT_OK) {
            val selectList: ArrayList<LocalMedia> = PictureSelector.obtainSelectorList(result.mResultData)
            analyticalSelectResults(selectList)
        } else if (result.mResultCode == RESULT_CANCELED) {
            // 取消
            LogUtil.i("mxb777", "onSelectFinish PictureSelector Cancel")
        }
    }

    /**
     * Returns RESULT_OK to the caller before closing, so the opening screen can react to a new
     * post.
     */
    override fun releaseSuccess() {
        ToastUtil.showShort("发布成功")
        setResult(RESULT_OK)
        finish()
    }

    /**
     * A null response gives empty credentials, which still build a client; uploads made with them
     * would not add any key.
     */
    override fun stsSuccess(response: StsResponse?) {
        val accessKeyId = response?.AccessKeyId?:""
        val securityKeySecret = response?.AccessKeySecret?:""
        val securityToken = response?.SecurityToken?:""
        // Replacing the service here means only uploads started from now on use the new
        // credentials.
        mService = initOSS(accessKeyId, securityKeySecret, securityToken)
        // Pictures picked (or restored) before the client existed go up now.
        mAdapter.data.forEach { uploadOssFile(it) }
    }

    /**
     * OSS数据初始化
     * @param accessKeyId
     * @param securityKeySecret
     * @param securityToken
     * @return
     */
    private fun initOSS(accessKeyId: String?, securityKeySecret: String?, securityToken: String?): OssService {
        // STS credentials are temporary; the client made here keeps this token for as long as the
        // activity lives.
        val credentialProvider: OSSCredentialProvider =
            OSSStsTokenCredentialProvider(accessKeyId, securityKeySecret, securityToken)
        val conf = ClientConfiguration()
        // Timeouts are in milliseconds: 15 * 1000 is 15 seconds.
        conf.connectionTimeout = 15 * 1000 // 连接超时，15秒。
        conf.socketTimeout = 15 * 1000 // socket超时，15秒。
        conf.maxConcurrentRequest = 5 // 最大并发请求数，5个。
        conf.maxErrorRetry = 2 // 失败后最大重试次数，2次。
        // The client is built with the activity context and the fixed endpoint; the bucket is
        // taken from AppConfig.
        val oss: OSS = OSSClient(
            mContext, "oss-cn-beijing.aliyuncs.com", credentialProvider, conf
        )
        // Turns on the OSS SDK's own logging for every client built here.
        OSSLog.enableLog()
        return OssService(oss, AppConfig.Bucket)
    }

    /**
     * 文件上传
     * @param localMedia
     */
    private fun uploadOssFile(localMedia: LocalMedia) {
        // The key depends only on the user id and the file name, so two pictures with the same
        // file name share a key and overwrite each other in the bucket.
        val objectName = "dynamic/${UserManager.getUserId()}${AESCipher.md5(localMedia.fileName)}.jpg"
        //开启上传
        mService?.asyncPutImage(objectName, localMedia.realPath) { if (it) uploadedKeys.add(objectName) }
    }

    /**
     * 自定义图片压缩引擎
     */
    private class ImageCompressEngine: CompressEngine{

        /**
         * Runs Luban on each picture's available path and writes the results back into the same
         * LocalMedia objects before handing the list to the selector.
         */
        override fun onStartCompress(
            context: Context?,
            list: java.util.ArrayList<LocalMedia>?,
            listener: OnCallbackListener<java.util.ArrayList<LocalMedia>>?
        ) {
            val source = java.util.ArrayList<Uri>()
            val size = list!!.size
            for (i in 0 until size) {
                val media = list[i]
                val srcPath: String? = media.availablePath
                val uri = if (PictureMimeType.isContent(srcPath) || PictureMimeType.isHasHttp(
                        srcPath
                    )
                ) Uri.parse(srcPath) else Uri.fromFile(File(srcPath))
                source.add(uri)
            }
            // An empty list is handed back unchanged, without starting Luban.
            if (source.size == 0) {
                listener!!.onCall(list)
                return
            }
            // Luban skips files below the ignoreBy threshold of 100 (Luban measures it in KB), and
            // the filter leaves out non-image and http paths.
            Luban.with(context).load(source).ignoreBy(100)
                .filter { path -> PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path) }
                .setRenameListener { filePath ->
                    val indexOf = filePath.lastIndexOf(".")
                    // Keeps the source extension and falls back to .jpg. Example: a name ending in
                    // .png becomes "CMP_" plus a time-based name plus ".png".
                    val postfix = if (indexOf != -1) filePath.substring(indexOf) else ".jpg"
                    DateUtils.getCreateFileName("CMP_") + postfix
                }
                .setCompressListener(object : OnCompressListener{

                    override fun onStart() {
                    }

                    // A compressed file is recorded only when it exists; on Android Q and later
                    // the compressed path is also used as the sandbox path.
                    override fun onSuccess(index: Int, compressFile: File) {
                        val media = list[index]
                        if (compressFile.exists() && !TextUtils.isEmpty(compressFile.absolutePath)) {
                            media.isCompressed = true
                            media.compressPath = compressFile.absolutePath
                            media.sandboxPath =
                                if (SdkVersionUtils.isQ()) media.compressPath else null
                        }
                        // The listener is called only when the last index finishes, so callbacks
                        // for the other indices just update their own entry.
                        if (index == list.size - 1) {
                            listener!!.onCall(list)
                        }
                    }

                    // Index -1 gives no entry to reset, so nothing is changed and no callback is
                    // made for it; for other indices the picture falls back to uncompressed.
                    override fun onError(index: Int, e: Throwable?) {
                        if (index != -1) {
                            val media = list[index]
                            media.isCompressed = false
                            media.compressPath = null
                            media.sandboxPath = null
                            if (index == list.size - 1) {
                                listener!!.onCall(list)
                            }
                        }
                    }

                })
                .launch()
        }

    }

    /**
     * 自定义沙盒文件处理
     */
    private class MeSandboxFileEngine : SandboxFileEngine {

        override fun onStartSandboxFileTransform(
            context: Context?,
            isOriginalImage: Boolean,
            index: Int,
            media: LocalMedia,
            listener: OnCallbackIndexListener<LocalMedia?>
        ) {
            // 拷贝到应用沙盒外部私有目录
            if (PictureMimeType.isContent(media.availablePath)) {
                val sandboxPath = SandboxTransformUtils.copyPathToSandbox(
                    context,
                    media.path, media.mimeType
                )
                media.sandboxPath = sandboxPath
            }
            // 拷贝原图
            if (isOriginalImage) {
                // isOriginal is set only when the copy produced a non-empty path, so a failed copy
                // leaves the picture marked as not original.
                val sandboxPath = SandboxTransformUtils.copyPathToSandbox(
                    context,
                    media.path, media.mimeType
                )
                media.originalPath = sandboxPath
                media.isOriginal = !TextUtils.isEmpty(sandboxPath)
            }
            listener.onCall(media, index)
        }
    }

    /**
     * Replaces the library's tip for one limit type only.
     */
    private class MeOnSelectLimitTipsListener : OnSelectLimitTipsListener {

        override fun onSelectLimitTips(
            context: Context?, media: LocalMedia?, config: SelectorConfig?, limitType: Int
        ): Boolean {
            // 13：不支持的选择类型
            if (limitType == SelectLimitType.SELECT_NOT_SUPPORT_SELECT_LIMIT) {
                // Returning true tells the selector this tip was handled, so it shows no tip of
                // its own.
                ToastUtils.showToast(context, "暂不支持的选择类型")
                return true
            }
            // Any other limit type returns false and is left to the selector's default tip.
            return false
        }
    }

    /**
     * 自定义录音
     */
    private class MeOnRecordAudioInterceptListener : OnRecordAudioInterceptListener {
        /**
         * Starts recording at once if the microphone permission is held; otherwise it shows an
         * explanation over the selector page while asking for the permission.
         */
        override fun onRecordAudio(fragment: Fragment?, requestCode: Int) {
            val recordAudio = arrayOf(Manifest.permission.RECORD_AUDIO)
            // fragment!! assumes the selector always passes a fragment; its context is used for
            // the permission check.
            if (PermissionChecker.isCheckSelfPermission(fragment!!.context, recordAudio)) {
                startRecordSoundAction(fragment, requestCode)
            } else {
                // The explanation view is removed in both onGranted and onDenied, so it never
                // stays on screen after the answer.
                addPermissionDescription(false, fragment.requireView() as ViewGroup, recordAudio)
                PermissionChecker.getInstance()
                    .requestPermissions(fragment, arrayOf(Manifest.permission.RECORD_AUDIO), object :
                        PermissionResultCallback {
                        override fun onGranted() {
                            removePermissionDescription(fragment.requireView() as ViewGroup)
                            startRecordSoundAction(fragment, requestCode)
                        }

                        override fun onDenied() {
                            removePermissionDescription(fragment.requireView() as ViewGroup)
                        }
                    })
            }
        }

        /**
         * requestCode is passed through unchanged, so the result reaches the selector fragment
         * that asked for it.
         */
        private fun startRecordSoundAction(fragment: Fragment?, requestCode: Int) {
            val recordAudioIntent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
            // Checking for a handler first avoids starting an intent that no app can take; if none
            // exists, a toast is shown instead.
            if (recordAudioIntent.resolveActivity(fragment!!.requireActivity().packageManager) != null) {
                fragment.startActivityForResult(recordAudioIntent, requestCode)
            } else {
                ToastUtils.showToast(fragment.context, "The system is missing a recording component")
            }
        }

        /**
         * Finds the view by the tag that addPermissionDescription sets; both places must use the
         * same tag.
         */
        private fun removePermissionDescription(viewGroup: ViewGroup) {
            val view = viewGroup.findViewWithTag<View>("TAG_EXPLAIN_VIEW")
            viewGroup.removeView(view)
        }

        /**
         * The text is chosen by comparing only the first permission: camera, record audio, or
         * storage for anything else. The only caller passes false, so the ConstraintLayout branch
         * is used.
         */
        private fun addPermissionDescription(
            isHasSimpleXCamera: Boolean, viewGroup: ViewGroup, permissionArray: Array<String>
        ) {
            val padding10 = DensityUtil.dip2px(viewGroup.context, 10f)
            val padding15 = DensityUtil.dip2px(viewGroup.context, 15f)
            val explainView = MediumBoldTextView(viewGroup.context)
            explainView.tag = "TAG_EXPLAIN_VIEW"
            explainView.textSize = 14f
            explainView.setTextColor(Color.parseColor("#333333"))
            explainView.setPadding(padding10, padding15, padding10, padding15)
            var explain = ""
            var spannableString: SpannableStringBuilder? = null
            // Each text is a heading, a line break and one line of explanation; only the heading
            // length is used for the spans below.
            if (TextUtils.equals(permissionArray[0], PermissionConfig.CAMERA[0])) {
                explain = "相机权限使用说明"
                spannableString = SpannableStringBuilder(
                    """${explain}
用户app用于拍照/录视频"""
                )
            } else if (TextUtils.equals(
                    permissionArray[0],
                    Manifest.permission.RECORD_AUDIO
                )
            ) {
                explain = "录音权限使用说明"
                spannableString = SpannableStringBuilder(
                    """${explain}
用户app用于采集声音"""
                )
            } else {
                explain = "存储权限使用说明"
                spannableString = SpannableStringBuilder(
                    """${explain}
用户app写入/下载/保存/读取/修改/删除图片、视频、文件等信息"""
                )
            }
            // Both spans cover characters 0 to the heading's length, so only the heading gets the
            // 16 dp size and this color.
            spannableString.setSpan(
                AbsoluteSizeSpan(DensityUtil.dip2px(viewGroup.context, 16f)),
                0,
                explain.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(-0xcccccd),
                0,
                explain.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            explainView.text = spannableString
            explainView.background = ContextCompat.getDrawable(
                viewGroup.context,
                R.drawable.ps_demo_permission_desc_bg
            )
            // The RelativeLayout branch places the view under the status bar; the other branch
            // anchors it below the selector's title bar and requires a ConstraintLayout parent.
            if (isHasSimpleXCamera) {
                val params =
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.topMargin = DensityUtil.getStatusBarHeight(viewGroup.context)
                params.leftMargin = padding10
                params.rightMargin = padding10
                viewGroup.addView(explainView, params)
            } else {
                // Only the top and left edges are constrained; the right margin applies together
                // with MATCH_PARENT width.
                val params = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.topToBottom = com.luck.picture.lib.R.id.title_bar
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                params.leftMargin = padding10
                params.rightMargin = padding10
                viewGroup.addView(explainView, params)
            }
        }
    }

    /**
     * Keeps the grid in step with deletions made in the full-screen preview opened from
     * onItemClick.
     */
    private class MyExternalPreviewEventListener(val adapter: GridImageAdapter) : OnExternalPreviewEventListener {

        /**
         * Removes the picture from the adapter and reports that one position. Its key stays in
         * uploadedKeys, and picList no longer lists it on the next release.
         */
        override fun onPreviewDelete(position: Int) {
            adapter.remove(position)
            adapter.notifyItemRemoved(position)
        }

        /**
         * Returning false leaves the long-press handling to the selector.
         */
        override fun onLongPressDownload(context: Context?, media: LocalMedia?): Boolean {
            return false
        }
    }
}
