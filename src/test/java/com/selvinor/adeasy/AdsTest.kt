/*
 * Drives ADEasy end to end under Robolectric. Each test opens a RecordingActivity and idles the
 * clock so the first loads finish. It then asks the screen's ads for loads and shows, and checks
 * the close callbacks, the "show:group:type" events the screen records, AdHandler's fill counts
 * and the children of bannerLayout. The platform SDK classes expose loadError and skipVideo, which
 * make loads fail and videos close without reward. Ad config, weights and platform state are
 * static and outlive a test, so endScreen resets them and ends the app run before the next test.
 */
package com.selvinor.adeasy

import android.Manifest
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.mintegral.msdk.out.MIntegralSDKFactory
import com.qq.e.comm.managers.GDTADManager
import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.base.info.ADInfo.Companion.GROUP_BYTE_DANCE
import com.selvinor.adeasy.base.info.ADInfo.Companion.GROUP_GDT
import com.selvinor.adeasy.base.info.ADInfo.Companion.GROUP_MINTEGRAL
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.info.ctrl.BannerCtrl
import com.selvinor.adeasy.base.info.ctrl.BaseCtrl
import com.selvinor.adeasy.base.info.ctrl.InsCtrl
import com.selvinor.adeasy.base.info.ctrl.SplashCtrl
import com.selvinor.adeasy.base.info.ctrl.VideoCtrl
import com.selvinor.adeasy.handler.AdHandler
import com.selvinor.adeasy.listener.ADEasySplashListener
import com.selvinor.adeasy.utils.TaskConsole
import com.valvavan.fftv.plus.R
import com.valvavan.fftv.plus.player.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The ads on the launcher screen, after the app's own start with its local config. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private lateinit var screen: ActivityController<RecordingActivity>
    /**
     * These getters read screen on each use, so after a test swaps in a newer screen they follow
     * it.
     */
    private val activity get() = screen.get()
    private val ads get() = activity.ads
    private val bannerLayout get() = activity.findViewById<ViewGroup>(R.id.bannerLayout)!!

    @Before
    fun startScreen() {
        // setup runs create, start and resume. The 30 s of idle time lets the first loads finish
        // and the banner show before any test checks them.
        screen = Robolectric.buildActivity(RecordingActivity::class.java).setup()
        idleFor(30_000)
    }

    @After
    fun endScreen() {
        // Some tests finish or destroy the screen themselves.
        if (!activity.isDestroyed) {
            screen.destroy()
        }
        TTAdSdk.loadError = null
        TTAdSdk.skipVideo = false
        GDTADManager.loadError = null
        GDTADManager.skipVideo = false
        MIntegralSDKFactory.loadError = null
        MIntegralSDKFactory.skipVideo = false
        AdConfig.adConfig.apply {
            insCtrl = InsCtrl()
            videoCtrl = VideoCtrl()
            bannerCtrl = BannerCtrl()
            splashCtrl = SplashCtrl()
            baseCtrl = BaseCtrl()
        }
        // Weights go back to 1 for every group after onlyPlatform or changeWeight. exitApp ends
        // the run, which, as failedLoadsBlockACodeUntilItLoadsOrTheAppExits shows, also clears the
        // failed-load counts.
        ADInfo.allGroup().forEach { ADEasy.changeWeight(it, 1) }
        ADEasy.exitApp(app)
    }

    private fun onlyPlatform(group: String) {
        // Weight 0 for the rest steers choices to the one group, e.g. onlyPlatform(GROUP_GDT)
        // leaves GDT at 1 and the other two at 0.
        ADInfo.allGroup().forEach { ADEasy.changeWeight(it, if (it == group) 1 else 0) }
    }

    private fun showSplash(results: MutableList<Boolean>): ViewGroup {
        // The container is added under the content view so the splash goes into an attached view.
        // The returned container's childCount is 1 when a splash view went into it.
        val container = FrameLayout(activity)
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(container)
        ads.showSplash(container, object : ADEasySplashListener {
            override fun onFinish(isSuccess: Boolean) {
                results += isSuccess
            }
        })
        // Idling before the return lets a splash that closes at once report to results before the
        // caller checks them.
        idle()
        return container
    }

    @Test
    fun rewardedVideoClosesWithItsRewardAndReloads() {
        // Every platform holds a video after the start, so whichever one the weighted choice picks
        // shows and closes with its reward.
        assertTrue(ads.hasVideo())
        val closes = mutableListOf<Pair<ADInfo, Boolean>>()
        assertTrue(ads.showVideo { info, reward -> closes += info to reward })
        idle()
        // single fails if the close callback ran more than once or never.
        val (info, reward) = closes.single()
        assertEquals(ADInfo.TYPE_VIDEO, info.type)
        assertTrue(reward)
        assertTrue("show:${info.group}:video" in activity.events)
        // The shown video left the fill at one; the reload after the close brings it back.
        assertTrue(AdHandler.getAdFillAllSize(ADInfo.TYPE_VIDEO) >= 2)

        // Every platform skips, so the check doesn't depend on which one the weighted choice
        // picks.
        TTAdSdk.skipVideo = true
        GDTADManager.skipVideo = true
        MIntegralSDKFactory.skipVideo = true
        assertTrue(ads.showVideo { shown, rewarded -> closes += shown to rewarded })
        idle()
        assertFalse(closes.last().second)
    }

    @Test
    fun interstitialShowsEachMergedPlacementOfAPlatformOnce() {
        onlyPlatform(GROUP_BYTE_DANCE)
        // With auto-load off nothing refills after a close, so once both loaded placements are
        // shown the third show returns false.
        ads.isAutoLoadAD(false)
        // Use up what byteDance holds; the miss asks it to load both its ins placements again.
        while (ads.showInterstitial()) {
            idle()
        }
        idle()
        assertTrue(ads.hasInterstitial())
        val closed = mutableListOf<String>()
        assertTrue(ads.showInterstitial { closed += it.type })
        idle()
        assertTrue(ads.showInterstitial { closed += it.type })
        idle()
        assertFalse(ads.showInterstitial { closed += it.type })
        assertEquals(setOf(ADInfo.TYPE_INTERSTITIAL, ADInfo.TYPE_INTERSTITIAL_VIDEO), closed.toSet())
        assertTrue(activity.events.containsAll(listOf("show:byteDance:ins", "show:byteDance:ins_video")))
    }

    @Test
    fun autoInterstitialWaitsForTheIntervalAndTheOffsetAndSkipsOnce() {
        ads.isAutoShowBanner(false)
        ADEasy.setInterstitialTime(60_000)
        // Each call pauses and resumes the screen, idles 400 ms for an automatic interstitial, and
        // returns how many interstitials of either kind have been shown so far.
        fun resume(): Int {
            screen.pause().resume()
            idleFor(400)
            return activity.events.count { it.startsWith("show:") && (it.endsWith(":ins") || it.endsWith(":ins_video")) }
        }
        // Trace with a 60 s interval: no show on the first resume, and one show 60 s later.
        // notShowInterstitialOnce makes the next due resume pass with none, and the following
        // resume shows, giving 2. After setOffset(1), a resume 60 s later still shows nothing.
        assertEquals(0, resume())
        idleFor(60_000)
        assertEquals(1, resume())
        ads.notShowInterstitialOnce()
        idleFor(60_000)
        assertEquals(1, resume())
        assertEquals(2, resume())
        ADEasy.getConfigManager().insCtrlManager.setOffset(1)
        idleFor(60_000)
        assertEquals(2, resume())
    }

    @Test
    fun interstitialVideoShowsAndCloses() {
        assertTrue(ads.hasInterstitialVideo())
        val closed = mutableListOf<ADInfo>()
        assertTrue(ads.showInterstitialVideo { closed += it })
        idle()
        assertEquals(ADInfo.TYPE_INTERSTITIAL_VIDEO, closed.single().type)
        assertTrue("show:${closed.single().group}:ins_video" in activity.events)
    }

    @Test
    fun bannerShowsInBannerLayoutOnResumeAndHides() {
        // The banner shown on the first resume is already in bannerLayout.
        assertEquals(1, bannerLayout.childCount)
        assertTrue(ads.hasBanner())
        ads.hideBanner()
        assertEquals(0, bannerLayout.childCount)
        assertTrue(ads.showBanner())
        idle()
        assertEquals(1, bannerLayout.childCount)
    }

    @Test
    fun splashFinishesTrueOnCloseFalseOnTimeoutAndWhenNothingShows() {
        val results = mutableListOf<Boolean>()
        // With every platform loaded, the splash shows at once and its close reports true.
        assertEquals(1, showSplash(results).childCount)
        assertEquals(listOf(true), results)

        onlyPlatform(GROUP_BYTE_DANCE)
        TTAdSdk.loadError = "no fill"
        // ByteDance alone is chosen and its loads fail, so nothing reports until the 3 s timeout,
        // which reports false.
        showSplash(results)
        assertEquals(listOf(true), results)
        idleFor(3_000)
        assertEquals(listOf(true, false), results)
        // A splash that timed out hears no later ad's close.
        TTAdSdk.loadError = null
        ads.loadAd(ADInfo.TYPE_VIDEO)
        idle()
        assertTrue(ads.showVideo())
        idle()
        assertEquals(listOf(true, false), results)

        // A switched-off splash reports false.
        ADEasy.getConfigManager().splashCtrlManager.setSwitch(false)
        showSplash(results)
        assertEquals(listOf(true, false, false), results)
    }

    @Test
    fun screenForwardsItsLifeAndDropsAdEventsOnceFinished() {
        // hangLifeUp holds the lifecycle back: the pause is logged as hangUpOnPause, and onPause
        // is logged only once hangLifeDown releases it.
        ads.hangLifeUp()
        screen.pause()
        assertTrue("[0][RecordingActivity]:[hangUpOnPause]" in adEasyLog())
        assertFalse("[0][RecordingActivity]:[onPause]" in adEasyLog())
        ads.hangLifeDown()
        assertTrue("[0][RecordingActivity]:[onPause]" in adEasyLog())
        screen.resume()
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_GRANTED))

        // closeAD stops the forwarding, so a later resume adds no onResume line to the log.
        val resumes = adEasyLog().count { it == "[0][RecordingActivity]:[onResume]" }
        ads.closeAD()
        screen.pause().resume()
        assertEquals(resumes, adEasyLog().count { it == "[0][RecordingActivity]:[onResume]" })

        val events = activity.events.size
        // A video shown just before finish records no events once the screen is gone.
        assertTrue(ads.showVideo())
        activity.finish()
        idle()
        assertEquals(events, activity.events.size)
    }

    @Test
    fun destroyedScreensLeaveTheLiveScreensTheirEvents() {
        // Screens destroyed out of order leave their groups, so the one still open keeps its events.
        val middle = Robolectric.buildActivity(MainActivity::class.java).setup()
        val top = Robolectric.buildActivity(OtherScreen::class.java).setup()
        // middle is destroyed before top, the reverse of their stack order.
        middle.pause().stop().destroy()
        top.pause().stop().destroy()
        val closes = mutableListOf<Boolean>()
        assertTrue(ads.showVideo { _, reward -> closes += reward })
        idle()
        assertEquals(listOf(true), closes)

        // A newer screen of the same class keeps its events when the older one is destroyed.
        val newer = Robolectric.buildActivity(RecordingActivity::class.java).setup()
        // The 30 s of idle time lets the newer screen's loads finish before the older screen is
        // destroyed.
        idleFor(30_000)
        screen.pause().stop().destroy()
        screen = newer
        assertTrue(ads.showVideo { _, reward -> closes += reward })
        idle()
        assertEquals(listOf(true, true), closes)
    }

    @Test
    fun loadAdFillsEachTypeUpToItsCap() {
        // Two videos are loaded by default; raising the cap to 3 lets loadAd add one more within
        // 10 s.
        assertEquals(2, AdHandler.getAdFillAllSize(ADInfo.TYPE_VIDEO))
        ADEasy.getConfigManager().videoCtrlManager.setMaxFill(3)
        ads.loadAd(ADInfo.TYPE_VIDEO)
        idleFor(10_000)
        assertEquals(3, AdHandler.getAdFillAllSize(ADInfo.TYPE_VIDEO))
    }

    @Test
    fun queueRunsOneTaskAtATimeDropsItOnTimeoutAndStopsAtTheCap() {
        val ran = mutableListOf<String>()
        class Task(tag: String, group: String = ADInfo.TYPE_VIDEO) : TaskConsole.Task() {
            init {
                this.tag = tag
                this.group = group
            }

            override fun run() {
                ran += tag
            }

            override fun timeOut() {
                ran += "timeOut:$tag"
            }
        }
        // A task that doesn't complete is dropped after 5000 ms.
        val console = TaskConsole<TaskConsole.Task>(5000)
        console.addTask(Task("a"))
        console.addTask(Task("b"))
        console.addTask(Task("a"))
        idle()
        // Trace: the first "a" runs alone. At 5 s it times out and "b" starts, and the second "a"
        // never runs. Completing "b" leaves nothing more to run.
        assertEquals(listOf("a"), ran)
        idleFor(5_000)
        assertEquals(listOf("a", "timeOut:a", "b"), ran)
        console.complete("b")
        idleFor(5_000)
        assertEquals(listOf("a", "timeOut:a", "b"), ran)

        // The screen holds two videos, so a cap of one drops the rest of the group on a completion,
        // before its next task starts, and the next group's task starts at once.
        console.initMaxQueue(ADInfo.TYPE_VIDEO, 1)
        console.addTask(Task("c"))
        console.addTask(Task("d"))
        console.addTask(Task("e"))
        console.addTask(Task("f", ADInfo.TYPE_BANNER))
        idle()
        console.complete("c")
        idle()
        assertEquals(listOf("a", "timeOut:a", "b", "c", "f"), ran)
    }

    @Test
    fun failedLoadsBlockACodeUntilItLoadsOrTheAppExits() {
        // ByteDance's video placement code from App's config.
        val code = "945001001"
        onlyPlatform(GROUP_BYTE_DANCE)
        ads.isAutoLoadAD(false)
        TTAdSdk.loadError = "no fill"
        // Use up byteDance's video; each miss asks it to load again, which fails.
        while (ads.showVideo()) {
            idle()
        }
        idle()
        // One failure is counted for the code, and a successful load below resets it to 0.
        assertEquals(1, AdHandler.getErrorParameterNum(code))
        TTAdSdk.loadError = null
        ads.loadAd(ADInfo.TYPE_VIDEO)
        idle()
        assertEquals(0, AdHandler.getErrorParameterNum(code))

        TTAdSdk.loadError = "no fill"
        while (ads.showVideo()) {
            idle()
        }
        ads.loadAd(ADInfo.TYPE_VIDEO)
        idle()
        ads.loadAd(ADInfo.TYPE_VIDEO)
        idle()
        // Two more failures make the count 2. At that count a load no longer fills the code, even
        // after loadError is cleared.
        assertEquals(2, AdHandler.getErrorParameterNum(code))
        TTAdSdk.loadError = null
        ads.loadAd(ADInfo.TYPE_VIDEO)
        idle()
        assertFalse(AdHandler.getTopHandler(GROUP_BYTE_DANCE)!!.hasAd(ADInfo.TYPE_VIDEO))

        // exitApp clears the count, so the same load now fills.
        ADEasy.exitApp(app)
        ads.loadAd(ADInfo.TYPE_VIDEO)
        idle()
        assertTrue(AdHandler.getTopHandler(GROUP_BYTE_DANCE)!!.hasAd(ADInfo.TYPE_VIDEO))
    }

    @Test
    fun weightedChoiceSkipsAPlatformWithNoAd() {
        onlyPlatform(GROUP_GDT)
        ads.isAutoLoadAD(false)
        // GDT's loads keep failing, so once its ad is used up it stays empty.
        GDTADManager.loadError = "no fill"
        while (ads.showVideo()) {
            idle()
        }
        // Even with a weight of 1000 against 1, the choice skips the empty GDT and shows another
        // platform's video.
        ADInfo.allGroup().forEach { ADEasy.changeWeight(it, if (it == GROUP_GDT) 1000 else 1) }
        ads.loadAd(ADInfo.TYPE_VIDEO)
        idleFor(10_000)
        val groups = mutableListOf<String>()
        assertTrue(ads.showVideo { info, _ -> groups += info.group })
        idle()
        assertFalse(GROUP_GDT in groups)
    }

    @Test
    fun runtimeSettingsSwitchTypesOffAndSteerTheWeights() {
        val manager = ADEasy.getConfigManager()
        // With the video, interstitial and banner switches off, all four shows fail, the
        // interstitial video included.
        manager.videoCtrlManager.setSwitch(false)
        manager.insCtrlManager.setSwitch(false)
        manager.bannerCtrlManager.setSwitch(false)
        assertFalse(ads.showVideo())
        assertFalse(ads.showInterstitial())
        assertFalse(ads.showInterstitialVideo())
        assertFalse(ads.showBanner())

        manager.videoCtrlManager.setSwitch(true)
        // Weight 0 for GDT and ByteDance leaves Mintegral as the only choice.
        ADEasy.changeWeight(GROUP_GDT, 0)
        ADEasy.changeWeight(GROUP_BYTE_DANCE, 0)
        ads.loadAd(ADInfo.TYPE_VIDEO)
        idle()
        val groups = mutableListOf<String>()
        assertTrue(ads.showVideo { info, _ -> groups += info.group })
        idle()
        assertEquals(listOf(GROUP_MINTEGRAL), groups)
    }

    @Test
    fun eachPlatformLoadsShowsAndClosesEveryTypeItServes() {
        // All three platforms run on the same screen. loadAd without a type, followed by 30 s of
        // idle time, fills every type for the chosen platform.
        for (group in listOf(GROUP_BYTE_DANCE, GROUP_GDT, GROUP_MINTEGRAL)) {
            onlyPlatform(group)
            ads.loadAd()
            idleFor(30_000)
            val closes = mutableListOf<String>()
            assertTrue(group, ads.showVideo { info, reward -> closes += "${info.group}:${info.type}:$reward" })
            idle()
            assertTrue(group, ads.showInterstitialVideo { closes += "${it.group}:${it.type}" })
            idle()
            assertTrue(group, ads.showInterstitial { closes += it.group })
            idle()
            // The closes come in order: the video with reward true, then the interstitial video,
            // then the interstitial.
            assertEquals(listOf("$group:video:true", "$group:ins_video", group), closes)
            assertTrue(activity.events.containsAll(listOf("show:$group:video", "show:$group:ins_video")))

            // Hiding first removes the banner left from the earlier resume or platform, so
            // childCount counts only the new one.
            ads.hideBanner()
            assertTrue(group, ads.showBanner())
            idle()
            assertEquals(group, 1, bannerLayout.childCount)
            val results = mutableListOf<Boolean>()
            assertEquals(group, 1, showSplash(results).childCount)
            assertEquals(listOf(true), results)
        }
    }
}

/** A third screen class, beside the launcher and the recording one. */
class OtherScreen : MainActivity()
