/*
 * Helpers the tests share. A test clears ADEasy's private static init flags by reflection, with
 * resetADEasy or with restartApp, which also reruns the app's onCreate. It then lets posted work
 * run on the paused main looper with idle, idleFor or awaitMain, and reads ADEasy's lines back
 * from ShadowLog.
 */
package com.selvinor.adeasy

import android.os.Looper
import com.selvinor.adeasy.base.info.ADInfo
import com.valvavan.fftv.plus.App
import com.valvavan.fftv.plus.player.MainActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPausedLooper
import java.time.Duration

val app: App get() = RuntimeEnvironment.getApplication() as App

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper until the condition holds, waiting for posts from OkHttp's threads. */
fun awaitMain(condition: () -> Boolean) {
    // Ten seconds of wall-clock time in all; each turn waits up to 100 ms for a message from
    // another thread, then idle runs it.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Shadow.extract<ShadowPausedLooper>(Looper.getMainLooper()).poll(100)
        idle()
    }
}

/** Sets ADEasy back to before its init and its first screen, as a new process would have it. */
fun resetADEasy() {
    for (flag in listOf("isInit", "isInitActivity")) {
        // The fields are static, so setBoolean takes null as its receiver; a renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        ADEasy::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(null, false)
    }
}

/** The app's own start once more, on a reset ADEasy. */
fun restartApp() {
    resetADEasy()
    app.onCreate()
}

/** The lines ADEasy logged, under its tag with the version. */
fun adEasyLog(): List<String> = ShadowLog.getLogsForTag("ADEasyLog-3.2001-t44").map { it.msg }

/** The app's launcher, recording the ad events it is told of. */
class RecordingActivity : MainActivity() {
    val events = mutableListOf<String>()
    val ads: ADEasy.ADEasyInstance get() = adEasy

    override fun onAdShow(adInfo: ADInfo) {
        events += "show:${adInfo.group}:${adInfo.type}"
    }

    override fun onAdClose(adInfo: ADInfo, isReward: Boolean) {
        events += "close:${adInfo.group}:${adInfo.type}:$isReward"
    }
}
