/*
 * Fetches the online ad configuration in two background stages, and offers a generic
 * JSON-over-POST helper. getOLConfig reads the key and token from app metadata and posts an init
 * request. On the UI thread it checks the reply; on success it starts a second background task
 * that downloads the file at the first returned info's URL, decrypts it and parses it into
 * OLConfig. Both go overloads share the one Gson instance: the value-returning one blocks and must
 * run off the UI thread, while the callback one wraps it in RxAndroid.runOnIOToUIBack. Each
 * outcome is reported as a network event through UmengHelper.
 */
package com.selvinor.adeasy.utils

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selvinor.adeasy.ADEasy
import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import com.selvinor.adeasy.base.utils.ADEasyTools
import com.selvinor.adeasy.info.OLConfig
import com.selvinor.adeasy.msg.request.BaseRequest
import com.selvinor.adeasy.msg.response.BaseResponse
import com.selvinor.adeasy.msg.response.GetConfigResponse
import com.selvinor.adeasy.utils.security.AES128Helper
import java.util.Locale

object GoHttp {

    const val UM_EVENT_NETWORK = "adEasy"
    const val UM_EVENT_NETWORK_TAG = "getAdConfig"

    const val AD_EASY_KEY = "adEasyKey"
    const val AD_EASY_TOKEN = "adEasyToken"

    var SERVER_URL = "https://ae.server.example:8010/ADEasy/"

    var adEasyKey: String = ""
    var adEasyToken: String = ""

    @PublishedApi
    internal val gson = Gson()

    /**
     * Joins key then token, encodes the text as UTF-8 and then as URL-safe Base64. Without
     * NO_WRAP, Android's Base64 appends a line break, which trim removes.
     */
    private fun getAppToken(): String {
        val info = "$adEasyKey$adEasyToken"
        val bytes = info.toByteArray(Charsets.UTF_8)
        val token = Base64.encodeToString(bytes, Base64.URL_SAFE)
        return token.trim()
    }

    @PublishedApi
    internal fun BaseRequest<*>.toJSON(): String =
        gson.toJson(this)

    fun getOLConfig(context: Context, function: (OLConfig?) -> Unit) {
        // These calls overwrite the shared adEasyKey and adEasyToken each time, so getAppToken
        // below depends on them being read first.
        adEasyKey = ADEasyTools.getAppMetaData(context, AD_EASY_KEY, "")
        adEasyToken = ADEasyTools.getAppMetaData(context, AD_EASY_TOKEN, "")

        // If either value is empty, no network work is done and null is delivered at once on the
        // calling thread.
        if (adEasyKey.isEmpty() || adEasyToken.isEmpty()) {
            ADEasyLogUtil.e("key Or token is null!Into offline mode!")
            function(null)
            return
        }
        val url = SERVER_URL + "InitServlet"
        // The init request carries the test-mode flag, the device country code, the literal 32001
        // and the encoded app token.
        val request = BaseRequest.toInitRequest(
            ADEasy.isTestMode(),
            Locale.getDefault().country,
            32001,
            getAppToken()
        )
        RxAndroid.runOnIOToUIBack(object : RxAndroid.RxBackTask<BaseResponse<*>?> {
            override fun onIORun(): BaseResponse<*>? =
                go<GetConfigResponse>(context, url, request)

            override fun onUIRun(response: BaseResponse<*>?) {
                // A null response covers both an empty POST reply and a parse failure inside go.
                if (response === null) {
                    ADEasyLogUtil.e("[getOLConfig] fail")
                    function(null)
                    return
                }
                if (response.resultCode != BaseResponse.RESULT_OK) {
                    UmengHelper.onEvent(context, UM_EVENT_NETWORK, mutableMapOf(UM_EVENT_NETWORK_TAG to "access server error"))
                    ADEasyLogUtil.e("[getOLConfig] fail")
                    function(null)
                    return
                }
                UmengHelper.onEvent(context, UM_EVENT_NETWORK, mutableMapOf(UM_EVENT_NETWORK_TAG to "access server success"))
                // The cast holds because go was asked to parse the reply as GetConfigResponse.
                val olResponse = response as GetConfigResponse
                RxAndroid.runOnIOToUIBack(object : RxAndroid.RxBackTask<OLConfig?> {
                    override fun onIORun(): OLConfig? {
                        // Only the first info entry is used; if there is none, the result is a
                        // null config.
                        val info = olResponse.firstInfo() ?: return null
                        val response = OKHttpUtil.doGet(info.url)
                        if (response.isNullOrEmpty()) {
                            UmengHelper.onEvent(context, UM_EVENT_NETWORK, mutableMapOf(UM_EVENT_NETWORK_TAG to "download config file fail"))
                            return null
                        }
                        UmengHelper.onEvent(context, UM_EVENT_NETWORK, mutableMapOf(UM_EVENT_NETWORK_TAG to "download config file success"))
                        try {
                            // The AD_CONFIG_FILE slot selects which stored key decrypts the
                            // downloaded file.
                            val key = KeyManager(KeyManager.AD_CONFIG_FILE).get()
                            // A null from decryption ends with a null config. Exceptions from
                            // decryption or Gson are caught below and reported as a format
                            // failure.
                            val configJson = AES128Helper.decryptBase64(response, key, Charsets.UTF_8) ?: return null
                            return gson.fromJson<OLConfig>(configJson, object : TypeToken<OLConfig>() {}.type)
                        } catch (e: Exception) {
                            ADEasyLogUtil.exception(e)
                            UmengHelper.onEvent(context, UM_EVENT_NETWORK, mutableMapOf(UM_EVENT_NETWORK_TAG to "format config file fail"))
                        }
                        return null
                    }

                    override fun onUIRun(config: OLConfig?) {
                        if (config != null) {
                            UmengHelper.onEvent(context, UM_EVENT_NETWORK, mutableMapOf(UM_EVENT_NETWORK_TAG to "format config file success"))
                            ADEasyLogUtil.i("[getOLConfig] success!")
                        } else {
                            ADEasyLogUtil.e("[getOLConfig] fail:null")
                        }
                        // The caller always receives the config or null here, on the UI side.
                        function(config)
                    }
                })
            }
        })
    }

    /**
     * Runs the POST off the UI thread and dispatches the result on the UI side. onFail gets null
     * for a transport or parse failure, or the response itself when resultCode is not RESULT_OK.
     * onSuccess runs only on RESULT_OK. crossinline lets both lambdas be called from inside the
     * anonymous task.
     */
    inline fun <reified Response : BaseResponse<*>> go(
        context: Context,
        url: String,
        request: BaseRequest<*>,
        crossinline onSuccess: (Response) -> Unit,
        crossinline onFail: (Response?) -> Unit = {}
    ) {
        RxAndroid.runOnIOToUIBack(object : RxAndroid.RxBackTask<Response?> {
            override fun onIORun(): Response? =
                go<Response>(context, url, request)

            override fun onUIRun(t: Response?) {
                if (t == null) {
                    onFail(null)
                    return
                }
                if (t.resultCode != BaseResponse.RESULT_OK) {
                    UmengHelper.onEvent(context, UM_EVENT_NETWORK, mutableMapOf(UM_EVENT_NETWORK_TAG to "access server error"))
                    onFail(t)
                    return
                }
                UmengHelper.onEvent(context, UM_EVENT_NETWORK, mutableMapOf(UM_EVENT_NETWORK_TAG to "access server success"))
                onSuccess(t)
            }

        })
    }

    @PublishedApi
    internal inline fun <reified Response : BaseResponse<*>> go(context: Context, url: String, request: BaseRequest<*>): Response? {
        val postResult = OKHttpUtil.doPost(url, request.toJSON())
        if (postResult.isNullOrEmpty()) {
            UmengHelper.onEvent(context, UM_EVENT_NETWORK, mutableMapOf(UM_EVENT_NETWORK_TAG to "access server fail"))
            return null
        }
        try {
            return gson.fromJson<Response>(postResult, object : TypeToken<Response>() {}.type)
        } catch (e: Exception) {
            ADEasyLogUtil.exception(e)
            UmengHelper.onEvent(context, UM_EVENT_NETWORK, mutableMapOf(UM_EVENT_NETWORK_TAG to "format server data fail"))
        }
        return null
    }
}
