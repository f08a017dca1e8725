package com.telrorex.hhcx.http.api

import com.telrorex.hhcx.utils.UserManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit service for baseUrl. Every call posts a JSON text that is already made, so the
 * scalars converter comes before Gson (which reads the BaseResponse answers); each request carries
 * the login token in the "token" header and a JSON content type.
 */
open class BaseNetWorkerRetrofit<S>(baseUrl: String, serviceClass: Class<S>) {

    val service: S

    init {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                // header replaces any "token" header the service method set. The token is read on
                // every request, so a change of login applies without rebuilding the service.
                val builder = request.newBuilder().header("token", UserManager.getUserToken())
                val body = request.body
                if (body != null) {
                    // The body is copied out as UTF-8 text and wrapped again, so every request
                    // with a body goes out as application/json, whatever media type the converter
                    // gave it.
                    val text = Buffer().also { body.writeTo(it) }.readUtf8()
                    builder.method(request.method, text.toRequestBody("application/json; charset=utf-8".toMediaType()))
                }
                chain.proceed(builder.build())
            }
            .build()
        // Retrofit needs a base URL ending in "/", so a missing slash is appended. Scalars comes
        // first so String bodies are sent as raw text rather than quoted by Gson.
        service = Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(serviceClass)
    }
}
