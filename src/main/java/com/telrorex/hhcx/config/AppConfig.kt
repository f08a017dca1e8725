package com.telrorex.hhcx.config

import com.telrorex.hhcx.MainApplication
import com.telrorex.hhcx.R

/**
 * The backend, image host and OSS bucket. They start from the settings in res/values/strings.xml
 * (baseUrl, imgHost, bucket); UserInfoActivity switches them at run time.
 */
object AppConfig {
    var BaseHostUrl: String = MainApplication.getContext().getString(R.string.baseUrl)
    var ImgHostUrl: String = MainApplication.getContext().getString(R.string.imgHost)
    var Bucket: String = MainApplication.getContext().getString(R.string.bucket)
}
