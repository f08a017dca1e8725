/*
 * Edits an existing post: it loads the SnsInfo passed under "m_data", shows its title, content and
 * pictures in a four-column grid, lets the user add pictures from the gallery or camera, and sends
 * the edited post through SnsReleasePresenter. Control starts in initView, which asks the
 * presenter for storage credentials, and stsSuccess then builds the OssService and uploads every
 * local picture already in the grid. Each gallery or camera result goes through
 * analyticalSelectResults, which replaces the grid's local entries and uploads them again. A
 * finished upload adds its object key to uploadedKeys. The release button sends the post only when
 * every local picture's key is in that set. The nested classes supply compression, sandbox
 * copying, audio-permission prompts and limit tips to PictureSelector.
 */
package com.telrorex.hhcx.activity.sns

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.SimpleItemAnimator

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.common.CommonWebViewActivity
import com.telrorex.hhcx.activity.photo.PicturePreviewActivity
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.fragment.user.PhotoSelectFragment
import com.telrorex.hhcx.http.api.observer.BaseObjectObserver
import com.telrorex.hhcx.model.StsResponse
import com.telrorex.hhcx.model.sns.ImgInfo
import com.telrorex.hhcx.model.sns.MyMediaInfo
import com.telrorex.hhcx.model.sns.SnsInfo
import com.telrorex.hhcx.service.OssService
import com.telrorex.hhcx.utils.AESCipher
import com.telrorex.hhcx.utils.LogUtil
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.UserManager
import com.telrorex.hhcx.widget.photoselect.FullyGridLayoutManager
import com.telrorex.hhcx.widget.photoselect.GlideEngine
import com.telrorex.hhcx.widget.photoselect.GridImageAdapter
import com.telrorex.hhcx.widget.photoselect.MyGridImageAdapter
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
import com.luck.picture.lib.utils.SdkVersionUtils
import com.luck.picture.lib.utils.SandboxTransformUtils
import com.luck.picture.lib.utils.ToastUtils
import com.luck.picture.lib.widget.MediumBoldTextView
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import kotlinx.android.synthetic.main.activity_release_sns.*

import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import top.zibin.luban.OnRenameListener

/**
 * Acts both as the presenter's view, receiving stsSuccess and releaseSuccess, and as an
 * IBridgePictureBehavior host, receiving selector results in onSelectFinish.
 */
class SnsEditActivity:BaseMvpActivity<SnsReleaseContract.View,SnsReleasePresenter>(),SnsReleaseContract.View,
    IBridgePictureBehavior {
    /**
     * Post being edited, read from the "m_data" extra; when it is absent, the title and content
     * start empty and editSns receives an empty subject id.
     */
    private var mSnsInfo: SnsInfo? = null
    /**
     * Registered in onCreate; gallery results come back through it into analyticalSelectResults.
     */
    lateinit var launcherResult: ActivityResultLauncher<Intent>
    lateinit var mAdapter1: MyGridImageAdapter
    /**
     * Grid entries in display order: posted pictures as webImg entries from mSnsInfo, followed by
     * local picks as localImg entries.
     */
    private val mData = ArrayList<MyMediaInfo>()
    /**
     * Created and attached in initView; the release button and the credential request both go
     * through it.
     */
    private var mPresenter:SnsReleasePresenter ?= null
    /**
     * Payload for editSns, rebuilt from the grid on every release tap, so its contents only matter
     * right before the call.
     */
    private var picList = ArrayList<ImgInfo>()
    /**
     * Stays null until stsSuccess runs, and uploads are skipped through the safe call until then.
     */
    private var mService:OssService ?= null
    // The object keys whose upload finished (added on the upload's thread).
    private val uploadedKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * getSts only starts the request; the answer arrives in stsSuccess, which is the only place
     * mService gets set.
     */
    override fun initView() {
        mPresenter = SnsReleasePresenter()
        mPresenter!!.attachView(this)
        mPresenter!!.getSts()
        back_iv.setOnClickListener {
            finish()
        }
        StatusBarUtil.setLightMode(mContext);
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here in onCreate meets the Activity Result API rule that launchers be
        // registered before the activity is started.
        launcherResult = createActivityResultLauncher()
        // Four columns, matching the span count given to the spacing decoration below.
        val manager = FullyGridLayoutManager(
            mContext, 4,
            FullyGridLayoutManager.VERTICAL, false
        )
        recycler.layoutManager = manager
        val itemAnimator = recycler!!.itemAnimator
        // Turning off change animations stops cells from cross-fading when the adapter is notified
        // of updates.
        if (itemAnimator != null) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // Adds 8dp of spacing between cells in the four-column grid.
        recycler.addItemDecoration(
            GridSpacingItemDecoration(
                4, DensityUtil.dip2px(
                    this,
                    8f
                ), false
            )
        )
        // The post is read before the views are filled, so the title, content and grid all start
        // from the same SnsInfo.
        if(intent != null) {
            if(intent.hasExtra("m_data")) {
                mSnsInfo = intent.getParcelableExtra("m_data")
            }
        }
        title_tv.text = "编辑动态"
        title_et.setText(mSnsInfo?.title)
        content.setText(mSnsInfo?.content)
        // Posted pictures go in as web entries; they are never uploaded and are sent back
        // unchanged on release.
        mSnsInfo?.pics?.forEach {
            mData.add(MyMediaInfo(it))
        }
        mAdapter1 = MyGridImageAdapter(mContext, mData)
        // Nine pictures in all: the gallery takes what room the posted ones leave, and the camera
        // is refused at nine.
        mAdapter1.setSelectMax(9)
        recycler.adapter = mAdapter1
        // After recreation, the saved grid from onSaveInstanceState replaces the posted pictures
        // loaded just above, because it already holds both posted and local entries.
        if (savedInstanceState != null) {
            val parcelableArrayList = savedInstanceState.getParcelableArrayList<MyMediaInfo>("selectorList")
            if (parcelableArrayList != null ) {
                mData.clear()
                mData.addAll(    parcelableArrayList)
            }
        }

        // The engine, style and mode are built once and captured by the gallery and camera
        // callbacks below; images are the only mime type offered.
        val imageEngine = GlideEngine.createGlideEngine()
        //选择样式
        val selectorStyle = PictureSelectorStyle()
        val chooseMode = SelectMimeType.ofImage()
        mAdapter1.setOnItemClickListener(object :MyGridImageAdapter.OnItemClickListener{
            // 预览已选图片
            override fun onItemClick(v: View?, position: Int) {
                val list = ArrayList<String>()
                mAdapter1.data?.forEach {
                    if (it.webImg != null) {
                        list.add(it.webImg?.url ?: "")
                    } else {
                        list.add("dynamic/${UserManager.getUserId()}${AESCipher.md5(it.localImg?.fileName)}.jpg")
                    }
                }
                val intent = Intent(mContext, PicturePreviewActivity::class.java)
                intent.putExtra("m_data", list)
                intent.putExtra("m_date", position)
                startActivity(intent)
            }

            @SuppressLint("CheckResult")
            override fun openPicture() {
                val list = ArrayList<LocalMedia>()
                mAdapter1.data?.forEach {
                    if(it.localImg != null) {
                        list.add(it.localImg!!)
                    }
                }
                PhotoSelectFragment.newInstance({
                    // RxPermissions emits a single Boolean, which is true only when every
                    // requested permission is granted.
                    RxPermissions(mContext).request(Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(object :BaseObjectObserver<Boolean>() {
                        override fun onSuccess(isGrant: Boolean?) {
                            if (isGrant == true) {
                                // Configures a multiple-choice, image-only gallery with no camera
                                // tile and no GIFs, compression through ImageCompressEngine and
                                // sandbox copies through MeSandboxFileEngine. The cap counts only
                                // room left after posted pictures: a grid of 5 with 3 local picks
                                // gives 9 - (5 - 3) = 7, and the 3 preselected picks count toward
                                // those 7.
                                val model = PictureSelector.create(mContext)
                                    .openGallery(chooseMode)
                                    .setSelectorUIStyle(selectorStyle)
                                    .setImageEngine(imageEngine)
                                    .setCropEngine(null as CropFileEngine?)
                                    .setCompressEngine(ImageCompressEngine())
                                    .setSandboxFileEngine(MeSandboxFileEngine())
                                    .setCameraInterceptListener(null)
                                    .setRecordAudioInterceptListener(MeOnRecordAudioInterceptListener())
                                    .setSelectLimitTipsListener(MeOnSelectLimitTipsListener())
                                    .setEditMediaInterceptListener(null)
                                    .setPermissionDescriptionListener(null)
                                    .setPreviewInterceptListener(null)
                                    .setPermissionDeniedListener(null)
                                    .setInjectLayoutResourceListener(null)
                                    .setSelectionMode(SelectModeConfig.MULTIPLE)
                                    .setLanguage(LanguageConfig.CHINESE)
                                    .setQuerySortOrder("")
                                    .setOutputCameraDir("")
                                    .setOutputAudioDir("")
                                    .setQuerySandboxDir("")
                                    .isDisplayTimeAxis(true)
                                    .isOnlyObtainSandboxDir(false)
                                    .isPageStrategy(true)
                                    .isOriginalControl(false)
                                    .isDisplayCamera(false)
                                    .isOpenClickSound(false)
                                    .setSkipCropMimeType(null)
                                    .isFastSlidingSelect(true)
                                    .isWithSelectVideoImage(false)
                                    .isPreviewFullScreenMode(true)
                                    .isPreviewZoomEffect(true).isPreviewImage(true)
                                    .isPreviewVideo(false).isPreviewAudio(false)
                                    .isMaxSelectEnabledMask(true)
                                    .isDirectReturnSingle(false)
                                    .setMaxSelectNum(9 - (mAdapter1.data.size - list.size))
                                    .setMaxVideoSelectNum(1)
                                    .setRecyclerAnimationMode(AnimationType.DEFAULT_ANIMATION)
                                    .isGif(false)
                                    .setSelectedData(list)
                                // The result arrives in the launcher registered in onCreate, which
                                // passes it to analyticalSelectResults.
                                model.forResult(launcherResult)
                            } else {
                                // On denial, the user is told which permission is needed and sent
                                // to the system Settings screen; any exception from starting it is
                                // swallowed.
                                ToastUtil.showShort("请设置允许存储权限")
                                val mIntent = Intent()
                                mIntent.action = Settings.ACTION_SETTINGS
                                mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                try {
                                    startActivity(mIntent)
                                } catch (e: Exception) {
                                    mIntent.action = Settings.ACTION_SETTINGS
                                    try {
                                        startActivity(mIntent)
                                    } catch (e1: Exception) {
                                    }
                                }

                            }
                        }

                        // Errors from the permission stream are ignored, so the sheet closes
                        // without further feedback.
                        override fun onFailure(e: Throwable) {
                        }

                    })

                }, {
                    // The count includes posted pictures, so a grid of 9 entries refuses the
                    // camera whatever mix of posted and local pictures it holds.
                    if (mAdapter1.data.size == 9) {
                        ToastUtil.showShort("最多可以选择9张图片")
                    } else {
                        RxPermissions(mContext).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ).subscribe(object :BaseObjectObserver<Boolean>() {
                            override fun onSuccess(t: Boolean?) {
                                if (t == true) {
                                    // Uses the same compression and sandbox engines as the
                                    // gallery; unlike the gallery, no launcher is passed to
                                    // forResult here.
                                    PictureSelector.create(mContext)
                                        .openCamera(chooseMode)
                                        .setCameraInterceptListener(null)
                                        .setRecordAudioInterceptListener(MeOnRecordAudioInterceptListener())
                                        .setCropEngine(null as CropFileEngine?)
                                        .setCompressEngine(ImageCompressEngine())
                                        .setSandboxFileEngine(MeSandboxFileEngine())
                                        .isOriginalControl(false)
                                        .setPermissionDescriptionListener(null)
                                        .setOutputAudioDir("")
                                        .setSelectedData(list)
                                        .forResult()
                                } else {
                                    // Same denial handling as the gallery path, naming the camera
                                    // permission as well.
                                    ToastUtil.showShort("请设置允许存储、相机权限");
                                    val mIntent = Intent()
                                    mIntent.action = Settings.ACTION_SETTINGS
                                    mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    try {
                                        startActivity(mIntent)
                                    } catch (e: Exception) {
                                        mIntent.action = Settings.ACTION_SETTINGS
                                        try {
                                            startActivity(mIntent)
                                        } catch (e1: Exception) {
                                        }
                                    }

                                }
                            }

                            // Permission stream errors are ignored here too.
                            override fun onFailure(e: Throwable) {
                            }
                        })
                    }
                }).show(supportFragmentManager,"")
            }

        })
        // Only afterTextChanged does work: it shows the current title length over 100, so typing
        // "hello" shows "5/100". This listener does not enforce that limit.
        title_et.addTextChangedListener(object :TextWatcher {
            override fun beforeTextChanged(
                sequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                title_num.text = editable.length.toString() + "/100"
            }
        })
        // Checks run in order: a quick repeat tap is dropped, then the title, the content and at
        // least one picture are required. After that every local picture must have finished
        // uploading, and the first failure stops the send with a toast.
        release.setOnClickListener {
            if (QuickClickUtils.isFastClick()) return@setOnClickListener
            val title = title_et.text.toString()
            if (title.isEmpty()) {
                ToastUtil.showShort("请输入标题")
                return@setOnClickListener
            }
            val contentStr = content.text.toString()
            if (contentStr.isEmpty()) {
                ToastUtil.showShort("请输入内容")
                return@setOnClickListener
            }
            if (mAdapter1.data.isEmpty()) {
                ToastUtil.showShort("请选择至少一张图片")
                return@setOnClickListener
            }
            // picList is rebuilt from the grid in display order, so posted and local pictures keep
            // the order the user sees.
            picList.clear()
            mAdapter1.data.forEach {
                if(it.webImg != null) {
                    // Posted pictures keep their original ImgInfo, including its stored size.
                    picList.add(it.webImg!!)
                }
                else {
                    // This key must be built exactly as in uploadOssFile and the preview, or a
                    // finished upload would not be found in uploadedKeys.
                    val imgStr = "dynamic/${UserManager.getUserId()}${AESCipher.md5(it.localImg?.fileName)}.jpg"
                    // A picture whose upload is still running, failed or never started is not
                    // sent under its key; picking again uploads the pictures again.
                    if (imgStr !in uploadedKeys) {
                        ToastUtil.showShort("图片未上传成功，请稍候或重新选择图片")
                        return@setOnClickListener
                    }
                    // The new ImgInfo takes the key, then the height and width as strings, filled
                    // in by analyticalSelectResults when the selector reported zero.
                    picList.add(ImgInfo(imgStr,it.localImg?.height.toString(),it.localImg?.width.toString()))
                }
            }
            // The list is capped at 9 entries, so a grid of 11 sends only its first 9. Success
            // comes back in releaseSuccess.
            mPresenter?.editSns(mSnsInfo?.bbs_subject_id ?: "",title,contentStr,if(picList.size > 9) picList.subList(0,9) else picList)
        }
        //协议
        agreement.setOnClickListener {
            // Opens the convention page from AppConfig.BaseHostUrl in the app's web view.
            val intent = Intent(mContext, CommonWebViewActivity::class.java)
            intent.putExtra("url", AppConfig.BaseHostUrl + "/selfDisciplineConvention.html")
            startActivity(intent)
        }
    }

    /**
     * 压缩引擎
     */
    class ImageCompressEngine : CompressEngine {
        /**
         * Turns each media's availablePath into a Uri: content and http paths are parsed as they
         * are, and anything else is treated as a file path. An empty list is returned to the
         * selector at once, since no compression callback would ever fire.
         */
        override fun onStartCompress(
            context: Context,
            source: ArrayList<LocalMedia>,
            call: OnCallbackListener<ArrayList<LocalMedia>>
        ) {
            val list: MutableList<Uri> = ArrayList()
            for (i in source.indices) {
                val media = source[i]
                val availablePath = media.availablePath
                val uri =
                    if (PictureMimeType.isContent(availablePath) || PictureMimeType.isHasHttp(
                            availablePath
                        )
                    ) Uri.parse(availablePath) else Uri.fromFile(File(availablePath))
                list.add(uri)
            }
            if (list.size == 0) {
                call.onCall(source)
                return
            }
            // Luban skips files smaller than 100 KB. The filter compresses only image paths that
            // are not http, and renamed outputs get a "CMP_" name that keeps the source extension,
            // or ".jpg" when there is none.
            Luban.with(context).load(list).ignoreBy(100)
                .filter(object : CompressionPredicate {
                    override fun apply(path: String?): Boolean {
                        return (PictureMimeType.isUrlHasImage(path)
                                && !PictureMimeType.isHasHttp(path))
                    }
                })
                .setRenameListener(object : OnRenameListener {
                    override fun rename(filePath: String?): String {
                        val indexOf = filePath!!.lastIndexOf(".")
                        val postfix = if (indexOf != -1) filePath.substring(indexOf) else ".jpg"
                        return DateUtils.getCreateFileName("CMP_") + postfix
                    }
                }).setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    // Records the compressed file on the matching source entry; on Android 10 and
                    // above its sandboxPath points at that file too, and below it is null.
                    override fun onSuccess(index: Int, compressFile: File) {
                        val media = source[index]
                        if (compressFile.exists() && !TextUtils.isEmpty(compressFile.absolutePath)) {
                            media.isCompressed = true
                            media.compressPath = compressFile.absolutePath
                            media.sandboxPath =
                                if (SdkVersionUtils.isQ()) media.compressPath else null
                        }
                        // The selector is answered only when the last index reports, so with 3
                        // sources the call happens on index 2.
                        if (index == source.size-1) {
                            call.onCall(source)
                        }
                    }

                    // A failed item keeps its original file, with its compressed and sandbox paths
                    // cleared; an index of -1 is ignored and does not trigger the callback.
                    override fun onError(index: Int, e: Throwable?) {
                        if(index != -1) {
                            val media = source.get(index)
                            media.setCompressed(false)
                            media.setCompressPath(null)
                            media.setSandboxPath(null)
                            if (index == source.size - 1) {
                                call.onCall(source)
                            }
                        }
                    }
                }).launch()
        }
    }

    /**
     * Content URIs are copied into the app sandbox and the copy path is stored as sandboxPath.
     * When an original is requested, the copy becomes originalPath, and isOriginal is set only if
     * that copy path is non-empty. The callback always receives the same media and index.
     */
    class MeSandboxFileEngine : SandboxFileEngine {
        override fun onStartSandboxFileTransform(context: Context, isOriginalImage: Boolean, index: Int, media: LocalMedia, call: OnCallbackIndexListener<LocalMedia>) {
            if (PictureMimeType.isContent(media.availablePath)) {
                media.sandboxPath = SandboxTransformUtils.copyPathToSandbox(context, media.path, media.mimeType)
            }
            if (isOriginalImage) {
                media.originalPath = SandboxTransformUtils.copyPathToSandbox(context, media.path, media.mimeType)
                media.isOriginal = !TextUtils.isEmpty(media.originalPath)
            }
            call.onCall(media, index)
        }
    }

    /**
     * 录音回调
     */
    class MeOnRecordAudioInterceptListener : OnRecordAudioInterceptListener {
        /**
         * If RECORD_AUDIO is already held, recording starts at once. Otherwise an explanation
         * banner is added to the fragment's view while the request runs, and it is removed whether
         * the permission is granted or denied.
         */
        override fun onRecordAudio(fragment: Fragment, requestCode: Int) {
            val recordAudio = arrayOf(Manifest.permission.RECORD_AUDIO)
            if (PermissionChecker.isCheckSelfPermission(fragment.context, recordAudio)) {
                startRecordSoundAction(fragment, requestCode)
            } else {
                addPermissionDescription(false, (fragment.requireView() as ViewGroup), recordAudio)
                PermissionChecker.getInstance()
                    .requestPermissions(fragment,
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        object : PermissionResultCallback {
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

        private fun startRecordSoundAction(fragment: Fragment, requestCode: Int) {
            // resolveActivity avoids starting an intent that no installed app handles; without
            // such an app, a toast is shown instead.
            val recordSoundIntent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
            if (recordSoundIntent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                fragment.startActivityForResult(recordSoundIntent, requestCode)
            } else {
                ToastUtils.showToast(fragment.context, "The system is missing a recording component")
            }
        }

        /**
         * The title and message are chosen by the first permission in the array. The title is also
         * the first line of the message, so spans from 0 to title.length style exactly that line.
         * For RECORD_AUDIO the title has 8 characters, so the larger size and colour cover
         * characters 0 to 8.
         */
        private fun addPermissionDescription(
            isHasSimpleXCamera: Boolean,
            viewGroup: ViewGroup,
            permissionArray: Array<String>
        ) {
            val leftPadding = DensityUtil.dip2px(viewGroup.context, 10f)
            val topPadding = DensityUtil.dip2px(viewGroup.context, 15f)
            val txtTips = MediumBoldTextView(viewGroup.context)
            // This tag is how removePermissionDescription finds the banner again.
            txtTips.tag = "TAG_EXPLAIN_VIEW"
            txtTips.textSize = 14f
            txtTips.setTextColor(Color.parseColor("#333333"))
            txtTips.setPadding(leftPadding, topPadding, leftPadding, topPadding)
            val title: String
            val message: String
            if (TextUtils.equals(permissionArray[0], PermissionConfig.CAMERA[0])) {
                title = "相机权限使用说明"
                message = "相机权限使用说明\n用户app用于拍照/录视频"
            } else if (TextUtils.equals(permissionArray[0], Manifest.permission.RECORD_AUDIO)) {
                title = "录音权限使用说明"
                message = "录音权限使用说明\n" +
                        "用户app用于采集声音"
            } else {
                title = "存储权限使用说明"
                message = "存储权限使用说明\n" +
                        "用户app写入/下载/保存/读取/修改/删除图片、视频、文件等信息"
            }
            val pStart = 0
            val pEnd = pStart + title.length
            val ssb = SpannableStringBuilder(message)
            ssb.setSpan(
                AbsoluteSizeSpan(DensityUtil.dip2px(viewGroup.context, 16f)),
                pStart,
                pEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            ssb.setSpan(
                ForegroundColorSpan(-0xcccccd),
                pStart,
                pEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            txtTips.text = ssb
            txtTips.background =
                ContextCompat.getDrawable(viewGroup.context, R.drawable.ps_demo_permission_desc_bg)
            // The RelativeLayout branch places the banner under the status bar. The
            // ConstraintLayout branch, the only one used from this class, places it below the
            // selector's title_bar.
            if (isHasSimpleXCamera) {
                val layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.topMargin = DensityUtil.getStatusBarHeight(viewGroup.context)
                layoutParams.leftMargin = leftPadding
                layoutParams.rightMargin = leftPadding
                viewGroup.addView(txtTips, layoutParams)
            } else {
                val layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.topToBottom = com.luck.picture.lib.R.id.title_bar
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.leftMargin = leftPadding
                layoutParams.rightMargin = leftPadding
                viewGroup.addView(txtTips, layoutParams)
            }
        }

        private fun removePermissionDescription(viewGroup: ViewGroup) {
            // The banner is found by the tag set in addPermissionDescription, so only one view
            // with that tag is removed.
            val tag = viewGroup.findViewWithTag<View>("TAG_EXPLAIN_VIEW")
            viewGroup.removeView(tag)
        }
    }

    /**
     * 选择回调
     */
    class MeOnSelectLimitTipsListener : OnSelectLimitTipsListener {
        /**
         * For unsupported selection types it shows its own toast and returns true, telling the
         * selector the tip was handled; every other limit type returns false and is left to the
         * selector.
         */
        override fun onSelectLimitTips(context: Context, media: LocalMedia?, config: SelectorConfig, limitType: Int): Boolean {
            if (limitType == SelectLimitType.SELECT_NOT_SUPPORT_SELECT_LIMIT) {
                ToastUtils.showToast(context, "暂不支持的选择类型")
                return true
            }
            return false
        }
    }

    /**
     * Keeps a GridImageAdapter in step with deletions made in an external preview; long-press
     * download is declined by returning false.
     */
    private class MyExternalPreviewEventListener (private val adapter: GridImageAdapter) : OnExternalPreviewEventListener {
        override fun onPreviewDelete(position: Int) {
            adapter.remove(position)
            adapter.notifyItemRemoved(position)
        }

        override fun onLongPressDownload(context: Context, media: LocalMedia): Boolean {
            return false
        }
    }
    /**
     * Layout that supplies the synthetic view references used throughout onCreate.
     */
    override fun getContentResId(): Int {
        return R.layout.activity_release_sns
    }

    /**
     * Saves a copy of the grid list, so later changes to the adapter do not alter the saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onCreate restores the grid from this entry when the activity is recreated.
        outState.putParcelableArrayList("selectorList", ArrayList(mAdapter1.data))
    }

    /**
     * Sets RESULT_OK for the activity that started this one, then closes.
     */
    override fun releaseSuccess() {
        ToastUtil.showShort("编辑成功")
        setResult(RESULT_OK)
        finish()
    }

    /**
     * A null response gives empty strings for all three credentials, and the client is still built
     * with them.
     */
    override fun stsSuccess(data: StsResponse?) {
        mService = initOSS(data?.AccessKeyId ?: "",data?.AccessKeySecret ?: "",data?.SecurityToken ?: "")
        // Pictures picked (or restored) before the client existed go up now.
        mAdapter1.data.forEach { it.localImg?.let { uploadOssFile(it) } }
    }

    /**
     * 初始化OSS客户端
     */
    private fun initOSS(
        accessKeyId: String,
        accessKeySecret: String,
        securityToken: String
    ): OssService {
        // 构造OSS客户端
        val provider = OSSStsTokenCredentialProvider(
            accessKeyId,
            accessKeySecret,
            securityToken
        )
        // Connection and socket timeouts are 15 seconds each (15000 ms), with at most 5 requests
        // in flight and 2 retries after a failure.
        val conf = ClientConfiguration()

        conf.connectionTimeout = 1000 * 15 // 连接超时15秒。
        conf.socketTimeout = 1000 * 15 // socket超时15秒。
        conf.maxConcurrentRequest = 5 // 最大并发请求数。
        conf.maxErrorRetry = 2 // 失败后最大重试次数。
        // The client uses a fixed endpoint together with the STS provider, so every upload signs
        // with the temporary token from getSts.
        val oss = OSSClient(
            mContext,
            "oss-cn-beijing.aliyuncs.com",
            provider,
            conf
        )
        OSSLog.enableLog() // 开启日志。
        // Every upload goes to the bucket named in AppConfig.Bucket.
        return OssService(oss, AppConfig.Bucket)
    }


    /**
     * 上传文件
     */
    private fun uploadOssFile(localMedia: LocalMedia) {
        // 第一步：填写objectname。
        val imgStr = "dynamic/${UserManager.getUserId()}${AESCipher.md5(localMedia.fileName)}.jpg"
        // 第二步: 上传file文件。
        mService?.asyncPutImage(imgStr, localMedia.realPath) { if (it) uploadedKeys.add(imgStr) }
    }
    /**
     * A null result is ignored. RESULT_OK takes the same path as the gallery launcher,
     * cancellation is only logged, and any other code is dropped.
     */
    override fun onSelectFinish(result: PictureCommonFragment.SelectorResult?) {
        if (result == null) return
        if (result.mResultCode == Activity.RESULT_OK) {
            val selectorList = PictureSelector.obtainSelectorList(result.mResultData)
            analyticalSelectResults(selectorList)
        } else if (result.mResultCode == Activity.RESULT_CANCELED) {
            LogUtil.i("snsedit", "onSelectFinish PictureSelector Cancel")
        }
    }
    /**
     * 回调选择结果
     */
    private fun createActivityResultLauncher(): ActivityResultLauncher<Intent> {
        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code does nothing.
        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result: ActivityResult ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    val selectorList = PictureSelector.obtainSelectorList(result.data)
                    analyticalSelectResults(selectorList)
                }
                Activity.RESULT_CANCELED -> {
                    LogUtil.i("snsedit", "onActivityResult PictureSelector Cancel")
                }
            }
        }
    }
    /**
     * Fills in a zero width or height by reading the image or video file, so the ImgInfo built on
     * release carries real dimensions, and logs each pick.
     */
    private fun analyticalSelectResults(result: ArrayList<LocalMedia>) {
        for (media in result) {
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
            LogUtil.i("snsedit", "文件名: " + media.fileName)
            LogUtil.i("snsedit", "绝对路径:" + media.realPath)
            LogUtil.i("snsedit", "原始宽高: " + media.width + "x" + media.height)
        }
        // Grid changes and uploads run on the UI thread. For a grid [posted A, local B] and a
        // result [B, C], the grid becomes [A, B, C] and both B and C are uploaded.
        runOnUiThread(Runnable {
            val imgList = ArrayList<MyMediaInfo>()
            for (media in result) {
                imgList.add(MyMediaInfo(localImg = media))
            }
            // The gallery hands back the earlier local picks too (they were passed to it as
            // selected), so they give way to its list, which follows the posted pictures.
            mAdapter1.data.removeAll { it.localImg != null }
            // New picks always follow the posted pictures, whatever order they had before.
            mAdapter1.data.addAll(imgList)
            mAdapter1.notifyDataSetChanged()
            // picList is rebuilt on every release tap anyway, so clearing it here only drops a
            // stale list.
            picList.clear()
            // Every local entry is uploaded again, including ones already sent. uploadedKeys is
            // never cleared, so a key that finished earlier still counts while its re-upload runs.
            mAdapter1.data.forEach {
                it.localImg?.let {
                    uploadOssFile(it)
                }
            }
        })
    }



}
