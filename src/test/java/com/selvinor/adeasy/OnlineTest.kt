/*
 * Tests the online config path with MockWebServer standing in for the server. GoHttp reads the key
 * and token from the manifest meta-data, posts to InitServlet, and gets a file URL back. It then
 * downloads the file, decrypts it with AES128Helper and the KeyManager key, and applies the parsed
 * OLConfig to AdConfig. Other tests read OLParameter values with their defaults, run
 * OLConfig.toADConfig's keep rules, and call GoHttp.go directly. Each test gets a new server,
 * started before and shut down after, that serves its queued answers in order.
 */
package com.selvinor.adeasy

import android.os.Build
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.gson.Gson
import com.selvinor.ab.test.ABTest
import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.base.info.config.VungleConfig
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.info.config.base.PlatformConfig
import com.selvinor.adeasy.info.OLConfig
import com.selvinor.adeasy.info.OLParameter
import com.selvinor.adeasy.listener.ADEasySplashListener
import com.selvinor.adeasy.msg.request.NullRequest
import com.selvinor.adeasy.msg.response.GetConfigResponse
import com.selvinor.adeasy.utils.GoHttp
import com.selvinor.adeasy.utils.KeyManager
import com.selvinor.adeasy.utils.security.AES128Helper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The online config, fetched from a local server that stands in for the config server. */
@RunWith(RobolectricTestRunner::class)
class OnlineTest {

    private val server = MockWebServer()

    /**
     * One GDT platform with two placements. g-ins is black-listed for channel Order and the first
     * coins value is white-listed for channel ceshi; the tests below show the app runs as Order,
     * so both are left out.
     */
    private val onlineConfig = """{
        "ads": [{"group": "gdt", "weight": 3, "appId": "1110001001", "placements": [
            {"code": "g-video", "type": "video", "weight": 2},
            {"code": "g-ins", "type": "ins", "weight": 1, "ctrl": {"blackMap": {"channel": ["Order"]}}}]}],
        "insCtrl": {"switch": true, "autoShow": true, "intTime": 30000, "offset": 2, "maxFill": 1},
        "parameterMap": {"coins": [{"value": "5", "ctrl": {"whiteMap": {"channel": ["ceshi"]}}}, {"value": "7"}],
            "bonus": [{"value": "[1,2]"}], "rate": [{"value": "1.5"}]}}"""

    @Before
    fun startServer() {
        server.start()
        // GoHttp then sends its requests to the local server, e.g. to /ADEasy/InitServlet.
        GoHttp.SERVER_URL = server.url("/ADEasy/").toString()
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    private fun setKey(key: String, token: String) {
        // Writes into the package info that Robolectric serves, which is what getAppMetaData reads
        // through the package manager. The !! assumes the manifest already has a meta-data bundle.
        val metaData = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        metaData.putString(GoHttp.AD_EASY_KEY, key)
        metaData.putString(GoHttp.AD_EASY_TOKEN, token)
    }

    private fun serveConfig(file: String) {
        // Queues two answers in order: the init answer naming the file URL, then the file body.
        server.enqueue(MockResponse().setBody("""{"resultCode": 1, "infoList": [{"url": "${server.url("/config/ad.json")}"}]}"""))
        server.enqueue(MockResponse().setBody(file))
    }

    /**
     * Encrypts with the same key the app decrypts with. The !! fails the test if encryption gives
     * null.
     */
    private fun encrypted(config: String) = AES128Helper.encryptBase64(config, KeyManager(KeyManager.AD_CONFIG_FILE).get())!!

    private fun fetch(): OLConfig? {
        var result: OLConfig? = null
        var answered = false
        // answered tells a null result apart from no answer yet, and awaitMain waits on it.
        GoHttp.getOLConfig(app) {
            result = it
            answered = true
        }
        awaitMain { answered }
        return result
    }

    private fun startOnline() {
        setKey("fftv", "secret")
        serveConfig(encrypted(onlineConfig))
        // The restart makes ADEasy init again with the new meta-data and read the queued config.
        restartApp()
        awaitMain { ADEasy.isInit }
    }

    @Test
    fun onlineConfigIsFetchedDecryptedAndAppliedToScreensWaitingForIt() {
        setKey("fftv", "secret")
        serveConfig(encrypted(onlineConfig))
        // The server holds its answer until the screen is up, as a slow network would.
        val answer = CountDownLatch(1)
        // Each request blocks the server thread for up to 10 s until the latch opens, so init
        // can't finish while the screen is created and the splash is asked for.
        server.dispatcher = object : QueueDispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                answer.await(10, TimeUnit.SECONDS)
                return super.dispatch(request)
            }
        }
        // These answers go to the new dispatcher, which serves them in order.
        server.enqueue(MockResponse().setBody("""{"resultCode": 1, "infoList": [{"url": "${server.url("/config/ad.json")}"}]}"""))
        server.enqueue(MockResponse().setBody(encrypted(onlineConfig)))
        restartApp()
        val screen = Robolectric.buildActivity(RecordingActivity::class.java).setup()
        val container = FrameLayout(screen.get())
        screen.get().findViewById<ViewGroup>(android.R.id.content)!!.addView(container)
        val splash = mutableListOf<Boolean>()
        screen.get().ads.showSplash(container, object : ADEasySplashListener {
            override fun onFinish(isSuccess: Boolean) {
                splash += isSuccess
            }
        })
        assertFalse(ADEasy.isInit)

        answer.countDown()
        awaitMain { ADEasy.isInit }
        idle()
        // takeRequest returns requests in arrival order: first the InitServlet post, then the file
        // download.
        val request = server.takeRequest()
        assertEquals("/ADEasy/InitServlet", request.path)
        val posted = Gson().fromJson(request.body.readUtf8(), Map::class.java)["infoList"] as List<*>
        assertEquals("ZmZ0dnNlY3JldA==", (posted.single() as Map<*, *>)["token"])
        assertEquals("/config/ad.json", server.takeRequest().path)
        val gdt = AdConfig.adConfig.getAppConfig(ADInfo.GROUP_GDT)!!
        assertEquals(3, gdt.weight)
        // g-ins was dropped by its black-list on channel Order, which leaves only g-video.
        assertEquals(listOf("g-video"), gdt.parameterValues().map { it.code })
        assertEquals(2, AdConfig.adConfig.insCtrl.offset)
        assertTrue(AdConfig.adConfig.insCtrl.autoShow)
        // The screen's queued lifecycle ran, and the splash it asked for meanwhile was shown.
        assertTrue("[0][RecordingActivity]:[onCreate]" in adEasyLog())
        assertEquals(listOf(true), splash)
    }

    @Test
    fun onlineParametersAreReadWithTheirDefaults() {
        startOnline()
        // The first coins value is white-listed for ceshi, so 7 is read; getInt, getLong and
        // getString all read that same text.
        assertEquals(7, ADEasy.getOLParameter("coins").getInt(0))
        assertEquals(7L, ADEasy.getOLParameter("coins").getLong(0))
        assertEquals("7", ADEasy.getOLParameter("coins").getString(null))
        assertEquals(1.5f, ADEasy.getOLParameter("rate").getFloat(0f))
        assertEquals(listOf(1, 2), ADEasy.getOLParameter("bonus").getFromJson<List<Int>>(null))
        // A key the file lacks gives the default.
        assertEquals(9, ADEasy.getOLParameter("missing").getInt(9))
    }

    @Test
    fun parametersFallBackToTheirDefaultsOnEmptyAndUnparsableValues() {
        assertEquals("d", OLParameter("").getString("d"))
        assertEquals(3, OLParameter(null).getInt(3))
        // A decimal, or a number with trailing text, doesn't parse as the asked type, so the
        // default is returned rather than a truncated value.
        assertEquals(3, OLParameter("3.5").getInt(3))
        assertEquals(4L, OLParameter("12a").getLong(4L))
        assertEquals(2f, OLParameter("x").getFloat(2f))
        assertEquals(listOf(1), OLParameter("{").getFromJson<List<Int>>(listOf(1)))
        assertEquals(listOf(1), OLParameter("").getFromJson<List<Int>>(listOf(1)))
    }

    @Test
    fun fetchFallsBackToNullWithoutKeyOnServerFailureOnErrorCodeAndOnUnreadableFile() {
        // With no key set and no answer queued, fetch still completes, with null.
        assertNull(fetch())

        setKey("fftv", "secret")
        server.enqueue(MockResponse().setResponseCode(500))
        assertNull(fetch())
        // Each failure leaves its step in the last ABTest event; a 500 answer gives access server
        // fail.
        assertEquals("adEasy:{getAdConfig=access server fail}", ABTest.getInstance().events.last())

        server.enqueue(MockResponse().setBody("""{"resultCode": 0}"""))
        assertNull(fetch())
        assertEquals("adEasy:{getAdConfig=access server error}", ABTest.getInstance().events.last())

        // The download succeeds, so that is the last event, but the plain text doesn't decrypt and
        // fetch gives null.
        serveConfig("plain text, not the encrypted config")
        assertNull(fetch())
        assertEquals("adEasy:{getAdConfig=download config file success}", ABTest.getInstance().events.last())

        serveConfig(encrypted(onlineConfig))
        assertEquals(3, fetch()!!.ads.single().weight)
    }

    @Test
    fun configRulesKeepPlatformsByListsAndVersionRanges() {
        val sdk = Build.VERSION.SDK_INT
        val config = Gson().fromJson("""{"ads": [
            {"group": "gdt", "placements": [], "appId": "a", "ctrl": {"whiteMap": {"channel": ["Order"]}}},
            {"group": "byteDance", "placements": [], "appId": "a", "ctrl": {"whiteMap": {"channel": ["ceshi"]}}},
            {"group": "mintegral", "placements": [], "appId": "a", "appKey": "k", "ctrl": {"blackMap": {"brand": ["${Build.MANUFACTURER}"]}}},
            {"group": "vungle", "placements": [], "appId": "a", "ctrl": {"appVer": [1, 5]}},
            {"group": "unity", "placements": [], "appId": "a", "ctrl": {"appVer": [-1, -1]}},
            {"group": "mi", "placements": [], "appId": "a", "ctrl": {"androidVer": [-$sdk, -$sdk]}},
            {"group": "baidu", "placements": [], "appId": "a", "ctrl": {"androidVer": [21, $sdk]}},
            {"group": "unknown", "placements": [], "appId": "a"}]}""", OLConfig::class.java)
        val kept = mutableListOf<PlatformConfig>()
        assertTrue(config.toADConfig(app) { kept += it })
        // Trace: gdt is white-listed for channel Order and kept. byteDance's white-list is ceshi,
        // and mintegral black-lists this device's brand, so both go. vungle's appVer [1,5] and
        // unity's [-1,-1] keep them, while mi's [-sdk,-sdk] drops it. baidu's [21, sdk] holds the
        // running level, and the unknown group is dropped.
        assertEquals(listOf("gdt", "vungle", "unity", "baidu"), kept.map { it.group })
        // The vungle entry becomes its own config class.
        assertTrue(kept[1] is VungleConfig)

        // A top-level adCtrl whose range ends one below the running SDK level turns the whole
        // config off: toADConfig returns false and keeps nothing, so kept stays at 4.
        val closed = Gson().fromJson("""{"adCtrl": {"androidVer": [1, ${sdk - 1}]}, "ads": [{"group": "gdt", "placements": [], "appId": "a"}]}""", OLConfig::class.java)
        assertFalse(closed.toADConfig(app) { kept += it })
        assertEquals(4, kept.size)
    }

    @Test
    fun goPostsARequestAndAnswersSuccessOrFailure() {
        val answers = mutableListOf<String>()
        // go posts the request to the given URL, then calls the first lambda on resultCode 1 and
        // the second otherwise.
        fun go() = GoHttp.go<GetConfigResponse>(app, server.url("/ADEasy/AnyServlet").toString(), NullRequest(),
            { answers += "success:${it.firstInfo()!!.url}" }, { answers += "fail:${it?.resultCode}" })
        server.enqueue(MockResponse().setBody("""{"resultCode": 1, "infoList": [{"url": "u"}]}"""))
        go()
        awaitMain { answers.size == 1 }
        server.enqueue(MockResponse().setBody("""{"resultCode": 0}"""))
        go()
        awaitMain { answers.size == 2 }
        server.enqueue(MockResponse().setResponseCode(404))
        go()
        awaitMain { answers.size == 3 }
        // A 404 gives no parsed answer, so the fail lambda gets null.
        assertEquals(listOf("success:u", "fail:0", "fail:null"), answers)
        assertEquals("/ADEasy/AnyServlet", server.takeRequest().path)
    }
}
