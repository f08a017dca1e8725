package com.telrorex.hhcx.service

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.telrorex.hhcx.utils.LogUtil

/**
 * Uploads local files to one OSS bucket through an already authenticated client (STS credentials).
 */
class OssService(private val oss: OSS, private val bucket: String) {

    /**
     * Starts an asynchronous upload of localFilePath under objectKey; the outcome is logged, and
     * onUploaded runs (on the upload's thread) once the object is stored. A null path uploads nothing.
     */
    fun asyncPutImage(objectKey: String, localFilePath: String?, onUploaded: (() -> Unit)? = null) {
        if (localFilePath.isNullOrEmpty()) {
            LogUtil.e(TAG, "no local file for $objectKey")
            return
        }
        val request = PutObjectRequest(bucket, objectKey, localFilePath)
        oss.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                LogUtil.i(TAG, "uploaded ${request.objectKey} etag=${result.eTag}")
                onUploaded?.invoke()
            }

            override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                LogUtil.e(TAG, "upload ${request.objectKey} failed: " + (clientException?.message ?: serviceException?.rawMessage))
            }
        })
    }

    companion object {
        private const val TAG = "OssService"
    }
}
