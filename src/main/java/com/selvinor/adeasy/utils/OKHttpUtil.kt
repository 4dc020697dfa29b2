/*
 * Sends GET and JSON POST requests through one shared OkHttpClient. Each call blocks the calling
 * thread until the answer is read, so it has to run off the Android main thread.
 */
package com.selvinor.adeasy.utils

import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * Blocking HTTP calls: the answer's text, or null on any failure or non-2xx answer.
 */
object OKHttpUtil {

    /**
     * Every call shares this client, so connections are pooled. Connecting and reading each give
     * up after 10 seconds.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    private val JSON = "application/json; charset=utf-8".toMediaType()

    @JvmStatic
    fun doPost(url: String, json: String): String? {
        return execute { Request.Builder().url(url).post(json.toRequestBody(JSON)).build() }
    }

    @JvmStatic
    fun doGet(url: String): String? {
        return execute { Request.Builder().url(url).get().build() }
    }

    /**
     * The request is built inside the try, so a malformed URL, which Request.Builder.url rejects
     * with IllegalArgumentException, also becomes null.
     */
    private fun execute(request: () -> Request): String? {
        return try {
            // use closes the response on every path. A non-2xx answer returns null without a log.
            client.newCall(request()).execute().use {
                if (it.isSuccessful) it.body?.string() else null
            }
        } catch (e: Exception) {
            ADEasyLogUtil.exception(e)
            null
        }
    }
}
