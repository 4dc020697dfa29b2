/*
 * Fetches the online ad config in two background steps run through TaskRunner. The first posts an
 * init request built from the app's key and token metadata and parses the reply as a
 * GetConfigResponse. Back on the main thread, an OK result starts a second task that downloads the
 * file named by the response's first info, decrypts it and parses it into an OLConfig. Each
 * outcome is reported as an Umeng event, and the caller's callback receives null on any failure.
 * The key and token fields are set by fetchConfig and then read by encodeCredentials, so encoding
 * must come after they are loaded.
 */
package com.selvinor.adeasy.inner.config

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selvinor.adeasy.ADEasy
import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import com.selvinor.adeasy.base.utils.ADEasyTools
import com.selvinor.adeasy.info.OLConfig
import com.selvinor.adeasy.inner.crypto.CipherHelper
import com.selvinor.adeasy.msg.request.BaseRequest
import com.selvinor.adeasy.msg.response.BaseResponse
import com.selvinor.adeasy.msg.response.GetConfigResponse
import com.selvinor.adeasy.utils.KeyManager
import com.selvinor.adeasy.utils.UmengHelper
import java.util.Locale

object ConfigLoader {

    private val gson = Gson()
    private var key: String? = ""
    private var token: String? = ""
    private var baseUrl = "https://ads.example:8010/ADEasy/"

    private fun toJson(request:BaseRequest<*>):String {
        return gson.toJson(request)
    }

    /**
     * The callback runs on the main thread after the network steps, or straight away on the
     * caller's thread when the key or token metadata is missing.
     */
    fun fetchConfig(context: Context, callback: (result: OLConfig?) -> Unit) {
        key = ADEasyTools.getAppMetaData(context, "adEasyKey", "")
        token = ADEasyTools.getAppMetaData(context, "adEasyToken", "")
        // With either value absent, no request is sent and the caller gets null.
        if (key.isNullOrEmpty() || token.isNullOrEmpty()) {
            ADEasyLogUtil.e("key Or token is null!Into offline mode!")
            callback(null)
            return
        }
        val url = "${baseUrl}InitServlet"
        val isTest = ADEasy.isTestMode()
        val country = Locale.getDefault().country
        val request =
            BaseRequest.toInitRequest(isTest, country, 32001, encodeCredentials())
        // The same context fills both context slots, and the same callback serves as both callback
        // and fallback, so success and failure reach one lambda.
        TaskRunner.execute(ResponseTask(context,url, request, context, callback, callback))
    }

    /** URL-safe Base64 of key and token joined together. */
    private fun encodeCredentials(): String {
        // Key and token are joined with no separator, so key "ab" with token "cd" becomes "abcd"
        // and is encoded as "YWJjZA==" plus a newline. Without NO_WRAP, Android's encoder appends
        // that newline, and trim removes it.
        val credentials = "$key$token"
        val encoded = Base64.encodeToString(credentials.toByteArray(), Base64.URL_SAFE)
        return encoded.trim()
    }

    private class ResponseTask(
        val context: Context,
        val url: String,
        val request: BaseRequest<*>,
        val umengContext: Context,
        val callback: (result: OLConfig?) -> Unit,
        val fallback: (result: OLConfig?) -> Unit,
    ): TaskRunner.Task<BaseResponse?> {

        /**
         * Runs on a pool thread. It returns null for an empty body or unparseable JSON, and each
         * case logs its own Umeng event.
         */
        override fun compute(): BaseResponse? {
            val response = HttpClient.post(url,ConfigLoader.toJson(request))
            if (!response.isNullOrEmpty()){
                try {
                    return ConfigLoader.gson.fromJson(response, ResponseType().type)
                }catch (e:Exception){
                    ADEasyLogUtil.exception(e)
                    UmengHelper.onEvent(context, "adEasy", mutableMapOf("getAdConfig" to "format server data fail"))
                }
            }else{
                UmengHelper.onEvent(context, "adEasy", mutableMapOf("getAdConfig" to "access server fail"))
            }
            return null
        }

        /**
         * Runs on the main thread. The cast below holds because compute parsed the body with the
         * GetConfigResponse type token.
         */
        override fun onUIRun(response:BaseResponse?) {
            if (response!= null) {
                if (response.resultCode == BaseResponse.RESULT_OK) {
                    UmengHelper.onEvent(context, "adEasy", mutableMapOf("getAdConfig" to "access server success"))
                    val configResponse = response as GetConfigResponse
                    // Passing this lets the download task reach umengContext and callback.
                    TaskRunner.execute(ConfigTask(configResponse, this))
                } else {
                    UmengHelper.onEvent(context, "adEasy", mutableMapOf("getAdConfig" to "access server error"))
                    ADEasyLogUtil.e("[getOLConfig] fail")
                    fallback(null)
                }
            } else {
                ADEasyLogUtil.e("[getOLConfig] fail")
                fallback(null)
            }
        }

        /**
         * The subclass keeps the generic type so that Gson can read it at runtime.
         */
        private class ResponseType : TypeToken<GetConfigResponse>()

        private class ConfigTask(val response: GetConfigResponse,
                                 private val responseTask: ResponseTask
        ): TaskRunner.Task<OLConfig?> {
            /**
             * A response with no first info yields null with no event. If decryption returns null,
             * null is also returned, and only the final log records it.
             */
            override fun compute(): OLConfig? {
                val info = response.firstInfo()
                if (info != null){
                    val file = HttpClient.download(info.url)
                    if (!file.isNullOrEmpty()){
                        UmengHelper.onEvent(responseTask.umengContext, "adEasy", mutableMapOf("getAdConfig" to "download config file success"))
                        try {
                            // the downloaded config file is encrypted
                            val key = KeyManager(KeyManager.AD_CONFIG_FILE).getDecodedKey()
                            val configJson: String? = CipherHelper.decrypt(file, key, Charsets.UTF_8)
                            if (configJson != null){
                                return ConfigLoader.gson.fromJson(configJson, ConfigType().type)
                            }
                        }catch (e: Exception){
                            ADEasyLogUtil.exception(e)
                            UmengHelper.onEvent(responseTask.umengContext, "adEasy", mutableMapOf("getAdConfig" to "format config file fail"))
                        }
                    }else{
                        UmengHelper.onEvent(responseTask.umengContext, "adEasy", mutableMapOf("getAdConfig" to "download config file fail"))
                    }
                }
                return null
            }

            /**
             * The callback is always called here, with null for any failure in compute, so the
             * caller is told exactly once on every path that reaches this task.
             */
            override fun onUIRun(config: OLConfig?) {
                if (config != null) {
                    UmengHelper.onEvent(responseTask.umengContext, "adEasy", mutableMapOf("getAdConfig" to "format config file success"))
                    ADEasyLogUtil.i("[getOLConfig] success!")
                } else {
                    ADEasyLogUtil.e("[getOLConfig] fail:null")
                }
                responseTask.callback(config)
            }

            private class ConfigType : TypeToken<OLConfig>()

        }

    }

}
