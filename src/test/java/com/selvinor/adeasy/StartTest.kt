/*
 * Runs the app's real start under Robolectric and checks it through ADEasy's log lines, the SDK
 * singletons, shadow state and stored preferences. Robolectric has already run App.onCreate before
 * each test body, so a test that must watch a start first clears ADEasy's flags with resetADEasy
 * or restartApp, then calls onCreate and drains the main looper with idle before asserting.
 */
package com.selvinor.adeasy

import android.Manifest
import android.os.Environment
import androidx.core.content.FileProvider
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.google.gson.Gson
import com.qq.e.comm.managers.GDTADManager
import com.selvinor.ab.test.ABTest
import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.listener.ADInitListener
import com.selvinor.adeasy.base.utils.ADEasyLog
import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import com.selvinor.adeasy.provider.GDTProvider
import com.selvinor.adeasy.provider.MiFileProvider
import com.selvinor.adeasy.utils.KeyManager
import com.selvinor.adeasy.utils.SharedPreferencesHelper
import com.selvinor.adeasy.utils.UmengHelper
import com.selvinor.adeasy.utils.UserIdHelper
import com.selvinor.adeasy.utils.security.AES128Helper
import com.umeng.analytics.MobclickAgent
import com.valvavan.fftv.plus.player.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The app's start with its local config, and what it sets going beside the ads. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun localConfigStartsEachPlatformAndReplaysScreensCreatedBeforeIt() {
        // A failure is kept with a fail: prefix, so one check can rule out all failures while
        // another checks the successes.
        val inits = mutableListOf<String>()
        ADEasy.setInitListener(object : ADInitListener {
            override fun onInitSuccess(group: String) {
                inits += group
            }

            override fun onInitFail(group: String, msg: String) {
                inits += "fail:$group"
            }
        })
        // With both flags false, ADEasy takes the screens built next as coming before init and
        // holds back their create and resume, logging only the hangUp lines.
        resetADEasy()
        // An older screen of the same class, destroyed before init, leaves the newer one queued.
        val older = Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        older.pause().stop().destroy()
        assertTrue(adEasyLog().containsAll(listOf("[0][MainActivity]:[hangUpOnCreate]", "[0][MainActivity]:[hangUpOnResume]")))
        assertFalse("[0][MainActivity]:[onCreate]" in adEasyLog())

        // Starts again on the cleared flags; idle then runs whatever the start posted to the main
        // looper before the checks.
        app.onCreate()
        idle()
        // Compared as a list, so the config map must also keep its entries in this order.
        assertEquals(listOf(ADInfo.GROUP_GDT, ADInfo.GROUP_BYTE_DANCE, ADInfo.GROUP_MINTEGRAL), AdConfig.adConfig.adAppConfigMap.keys.toList())
        assertTrue(inits.containsAll(listOf(ADInfo.GROUP_GDT, ADInfo.GROUP_BYTE_DANCE, ADInfo.GROUP_MINTEGRAL)))
        assertFalse(inits.any { it.startsWith("fail:") })
        assertTrue(GDTADManager.getInstance().isInitialized)
        assertNotNull(TTAdSdk.getAdManager())
        assertTrue("[App] ADEasy ready" in adEasyLog())
        // The queued create and resume ran once init was done.
        assertTrue(adEasyLog().containsAll(listOf("[0][MainActivity]:[onCreate]", "[0][MainActivity]:[onResume]")))
        // Only the first screen runs the platforms' activity step: ByteDance asks for permissions.
        assertNotNull(shadowOf(first.get()).lastRequestedPermission)
        // Robolectric grants nothing a test did not grant, so the first screen's request left the
        // permissions missing; null here therefore means the ByteDance step did not run again.
        val second = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(shadowOf(second.get()).lastRequestedPermission)
    }

    @Test
    fun userCodeIsStoredEncryptedRestoredAndReplacedWhenUnreadable() {
        restartApp()
        // Reverses the storage: Base64 AES text in the preferences, opened with the USER_INFO key
        // from KeyManager, holding JSON that Gson reads.
        fun stored(): UserIdHelper.UserInfo {
            val text = AES128Helper.decryptBase64(SharedPreferencesHelper.getValue(UserIdHelper.SHARE_USER_INFO_KEY, "")!!, KeyManager(KeyManager.USER_INFO).get())
            return Gson().fromJson(text, UserIdHelper.UserInfo::class.java)
        }
        val first = stored()
        assertNotNull(first.userCode)
        assertNotNull(first.oaid)

        UserIdHelper.init(app)
        assertEquals(first.userCode, stored().userCode)

        // Text that does not decrypt makes the next init write a fresh code instead of keeping the
        // old one.
        SharedPreferencesHelper.setValue(UserIdHelper.SHARE_USER_INFO_KEY, "not encrypted")
        UserIdHelper.init(app)
        val second = stored().userCode
        assertNotEquals(first.userCode, second)

        // With storage permitted the code is also kept in a file, which outlives the preferences.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        UserIdHelper.init(app)
        // With the preference gone, only the file from the previous init holds the code, so this
        // init restores second from it and writes the preference again, which is what stored()
        // reads.
        SharedPreferencesHelper.setValue(UserIdHelper.SHARE_USER_INFO_KEY, null as String?)
        UserIdHelper.init(app)
        assertEquals(second, stored().userCode)
    }

    @Test
    fun umengStartsFromMetaDataAndHearsTheScreensAndEvents() {
        // No restart here: this entry comes from the start Robolectric ran before the test.
        assertTrue("init:fftv-plus-umeng:Order:1" in MobclickAgent.calls)
        Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        assertTrue(MobclickAgent.calls.containsAll(listOf("onResume:MainActivity", "onPause:MainActivity")))

        // A map event also reaches ABTest as the name, a colon and the map's toString, here
        // level:{n=1}.
        UmengHelper.onEvent(app, "level", mapOf("n" to "1"))
        assertEquals("level:{n=1}", ABTest.getInstance().events.last())
        UmengHelper.onEvent(app, "start")
        UmengHelper.reportError(app, "broken")
        ADEasy.exitApp(app)
        assertEquals(listOf("onEvent:start", "reportError:broken", "onKillProcess"), MobclickAgent.calls.takeLast(3))
    }

    @Test
    fun logFollowsDebugTypeFiltersAndDetailLevels() {
        // A start without the adEasyDebug meta-data leaves the log off.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.remove("adEasyDebug")
        restartApp()
        ADEasyLogUtil.i("release")
        assertFalse("release" in adEasyLog())
        // setDebug(false) keeps the log off and openLog turns it on anyway, so only shown is
        // written.
        ADEasy.setDebug(false)
        ADEasyLogUtil.i("hidden")
        ADEasy.openLog()
        ADEasyLogUtil.i("shown")
        assertFalse("hidden" in adEasyLog())
        assertTrue("shown" in adEasyLog())

        val log = ADEasyLog.create(7)
        val info = ADInfo().apply {
            group = ADInfo.GROUP_GDT
            type = ADInfo.TYPE_INTERSTITIAL
        }
        log.logInfo("Main", "first", info, true)
        assertFalse(adEasyLog().any { it.startsWith("[7]") })
        ADEasyLog.addFilterType(7)
        log.logInfo("Main", "second", info, true)
        ADEasyLog.setDetailLevel(ADEasyLog.DETAIL_LEVEL_0)
        log.logInfo("Main", "third", info, true)
        ADEasyLog.setDetailLevel(ADEasyLog.DETAIL_LEVEL_2)
        log.logInfo("Main", "fourth", info)
        ADEasyLog.setDetailLevel(ADEasyLog.DETAIL_LEVEL_1)
        // setFilterType replaces the set, so 7 is out again and fifth is not written.
        ADEasyLog.setFilterType(0, 1, 2)
        log.logInfo("Main", "fifth")
        // How these lines come about: the detail level in force at first gives the group and type
        // tags, [gdt][ins]; DETAIL_LEVEL_0 drops them; DETAIL_LEVEL_2 adds the ADInfo as Gson JSON
        // on a new line. The trailing true appears only when that argument is passed.
        assertEquals(listOf("[7][Main]:[second]:[gdt][ins]:true", "[7][Main]:[third]:true", "[7][Main]:[fourth]:[gdt][ins]\n" + Gson().toJson(info)),
            adEasyLog().filter { it.startsWith("[7]") })

        // ADEasyLogUtil.e cuts a long message into pieces of at most 16,384 characters: 40,000
        // gives 16,384, 16,384 and 7,232.
        ADEasyLogUtil.e("x".repeat(40_000))
        assertEquals(listOf(16_384, 16_384, 7_232), adEasyLog().filter { it.startsWith("xxx") }.map { it.length })
    }

    @Test
    fun fileProvidersGiveContentUrisUnderTheirAuthorities() {
        val providers = mapOf(
            "com.valvavan.fftv.plus.gdt.fileprovider" to (GDTProvider::class.java to "GDTDOWNLOAD"),
            "com.valvavan.fftv.plus.mi.fileprovider" to (MiFileProvider::class.java to "Download")
        )
        for ((authority, provider) in providers) {
            assertEquals(provider.first.name, app.packageManager.resolveContentProvider(authority, 0)!!.name)
            val file = File(Environment.getExternalStorageDirectory(), "${provider.second}/ad.apk")
            // getUriForFile throws IllegalArgumentException for a file under none of the
            // provider's roots, so getting a Uri proves the folder is covered.
            val uri = FileProvider.getUriForFile(app, authority, file)
            assertEquals("content://$authority", "${uri.scheme}://${uri.authority}")
            assertTrue(uri.path!!.endsWith("/ad.apk"))
        }
    }
}
