/*
 * Routes one screen's ad requests and lifecycle events to a set of per-platform AdHandler objects
 * built from AdConfig. init must run first: it fills the handler map that every other method draws
 * from. assignHandler is the core. It tries handlers in weight-biased random order and stops at
 * the first whose action returns true. forEachHandler and loadAd make that action return false, so
 * every handler is visited. The has* checks throttle reloads with per-type timestamps. showSplash
 * stores its request so onADEasyInitSuccess can replay it, and it uses a main-looper Handler to
 * time out the splash.
 */
package com.selvinor.adeasy.manager

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.selvinor.adeasy.ADEasy
import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.listener.ADHandlerListener
import com.selvinor.adeasy.base.utils.ADEasyLog
import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import com.selvinor.adeasy.handler.AdHandler
import com.selvinor.adeasy.imp.ADEasyADImp
import com.selvinor.adeasy.imp.ADEasyActivityImp
import com.selvinor.adeasy.imp.ADEasyLifeImp
import com.selvinor.adeasy.listener.ADEasyAdCloseListener
import com.selvinor.adeasy.listener.ADEasySplashListener

/**
 * adImp supplies the banner container at onCreate, and adListener is where close listeners for
 * shown ads are registered and removed.
 */
class AdManager constructor(
    private val activity: Activity,
    private val adHandlerListener: ADHandlerListener,
    private val adImp: ADEasyActivityImp,
    private val adListener: AdListener
) : ADEasyADImp, ADEasyLifeImp {

    /**
     * The manager adds one listener per shown ad, and each listener removes itself here when its
     * ad closes.
     */
    interface AdListener {
        fun addAdListener(listener: ADEasyAdCloseListener)
        fun removeAdListener(listener: ADEasyAdCloseListener)
    }

    /**
     * Captured once when the manager is constructed, then read for weights, fill caps and splash
     * timing.
     */
    private val adConfig = AdConfig.adConfig

    /**
     * Keyed by config group, so a later config with the same group replaces the earlier handler.
     */
    private val adHandlerMap: MutableMap<String, AdHandler> = mutableMapOf()

    /**
     * When true, onCreate calls loadAd() with no types, which loads all four ad types.
     */
    var isAutoLoadAD = true

    private val logDetailedSteps = ADEasyLog.create(ADEasyLog.TYPE_ADEASY_DETAILED_STEPS)

    /**
     * A value of 0 means no miss has been recorded yet. loadAdLimitTime stamps the time on a miss
     * and again after each reload attempt, and a successful has* check also restamps it.
     */
    private var loadVideoFirstTime: Long = 0 // 加载视频广告第一次加载的时间戳
    private var loadBannerFirstTime: Long = 0 // 加载Banner广告第一次加载的时间戳
    private var loadInsFirstTime: Long = 0   // 加载插屏广告第一次加载的时间戳
    private var loadInsVideoFirstTime: Long = 0   // 加载插屏视频广告第一次加载的时间戳

    // 广告重试间隔
    private val reLoadVideoIntTime = 5 * 1000
    /**
     * Compared against differences of System.currentTimeMillis, so each interval is 5000 ms.
     */
    private val reLoadBannerIntTime = 5 * 1000
    private val reLoadInsIntTime = 5 * 1000
    private val reLoadInsVideoIntTime = 5 * 1000
    /**
     * Posts the splash timeout on the main thread; onDestroy and the splash callbacks clear every
     * pending post on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * These are saved before the init check in showSplash, so a request made before the SDK is
     * ready can be replayed later.
     */
    private var viewGroupSplash: ViewGroup? = null
    private var splashListener: ADEasySplashListener? = null
    /**
     * While true, further showSplash calls are ignored; it is cleared on close or timeout.
     */
    private var isSplashShowing = false

    /**
     * The parameter shadows the constructor's activity, and handlers are created with the one
     * passed here. A config for which createHandler returns null is skipped, and the method
     * returns false only when no handler was created.
     */
    fun init(activity: Activity): Boolean {
        adConfig.allAppConfig {
            val handlerItem = AdHandler.createHandler(it.group, activity)
            if (handlerItem != null) {
                adHandlerMap[it.group] = handlerItem
            }
        }
        return if (adHandlerMap.isEmpty()) {
            ADEasyLogUtil.e(
                "空的AdConfig," +
                        "请为广告平台配置AdConfig"
            )
            false
        } else {
            true
        }
    }

    /**
     * 分配给handler 执行方法
     * @param tempList 集合
     * @param function 方法体
     */
    private fun assignHandler(
        tempList: List<AdHandler> = adHandlerMap.values.toMutableList(),
        function: (AdHandler) -> Boolean
    ): Boolean {
        // This also ends the recursion once every handler has failed.
        if (tempList.isEmpty()) {
            logDetailedSteps.logWarning(getActivityTag(), "assignHandler", msg = "fail - no platform")
            return false
        }

        // The copy keeps removals of failed handlers from touching the caller's list.
        val copyList = mutableListOf<AdHandler>()
        copyList.addAll(tempList)
        var totalWeight = 0
        copyList.forEach {
            totalWeight += it.config.weight
        }
        // Math.random is in [0,1), so the draw lies in 0..totalWeight-1; if every weight is 0, no
        // handler is ever picked.
        val randomWeight = (Math.random() * totalWeight).toInt()

        var calculateWeight = 0

        // Weights accumulate from the end of the list. With [A=1, B=3], total 4: draws 0–2 pick B
        // and draw 3 picks A. Each handler's chance is therefore its weight divided by the total.
        for (i in copyList.size - 1 downTo 0) {
            val handler = copyList[i]
            calculateWeight += handler.config.weight

            if (randomWeight < calculateWeight) {
                // On failure the handler is dropped and the draw is repeated over the rest with a
                // new total, so each handler is tried at most once.
                return if (function(handler)) {
                    true
                } else {
                    copyList.remove(handler)
                    if (copyList.isNotEmpty()) {
                        assignHandler(copyList, function)
                    } else {
                        false
                    }
                }
            }
        }
        // Reached only when no cumulative weight exceeds the draw, for example when all remaining
        // weights are 0.
        return false
    }

    // 是否能加载广告
    private fun canLoadAd(type: String): Boolean {
        // A negative cap means no limit. Example: with a cap of 2 and fills of 1+1 summed over
        // handlers, no load is made.
        val maxFill = getMaxFill(type)
        return maxFill < 0 || getAdFillSize(type) < maxFill
    }

    // 遍历执行方法
    private fun forEachHandler(function: (AdHandler) -> Unit) {
        // Because the action always returns false, every handler runs, in an order that changes on
        // each call.
        assignHandler {
            function(it)
            false
        }
    }

    /**
     * 根据规则 自动加载广告
     * @param typeList 广告类型集合
     */
    fun loadAd(typeList: List<String>) {
        // Each handler loads every listed type; unlike the show paths, this does not check fill
        // caps.
        assignHandler {
            typeList.forEach { type ->
                it.loadAd(activity, type)
            }
            false
        }
    }

    private fun getAdFillSize(type: String): Int {
        var count = 0
        forEachHandler {
            count += it.getAdFillSize(type)
        }
        return count
    }

    /**
     * "ins_video" shares the interstitial cap, and an unknown type gets -1, meaning no limit.
     */
    private fun getMaxFill(type: String): Int {
        return when (type) {
            "banner" -> adConfig.bannerCtrl.maxFill
            "video" -> adConfig.videoCtrl.maxFill
            "ins" -> adConfig.insCtrl.maxFill
            "ins_video" -> adConfig.insCtrl.maxFill
            else -> -1
        }
    }

    //当自动加载时，此方法会有场景的加载类型为type
    private fun loadAdLimitTime(type: String) {
        // The first miss only stamps the time. For example, a first miss at T stamps T, a miss at
        // T+3000 does nothing, and a miss at T+6000 loads if under the cap and restamps. The
        // restamp happens even when the cap blocks loading.
        if (type == "banner") {
            if (loadBannerFirstTime == 0L) {
                loadBannerFirstTime = System.currentTimeMillis()
            }
            if (System.currentTimeMillis() - loadBannerFirstTime >= reLoadBannerIntTime) {
                if (canLoadAd(type)) {
                    // Resolves to the vararg overload, so every handler loads this type.
                    loadAd(type)
                }

                loadBannerFirstTime = System.currentTimeMillis()
            }
        }

        if (type == "ins") {
            if (loadInsFirstTime == 0L) {
                loadInsFirstTime = System.currentTimeMillis()
            }
            if (System.currentTimeMillis() - loadInsFirstTime >= reLoadInsIntTime) {
                if (canLoadAd(type)) {
                    loadAd(type)
                }

                loadInsFirstTime = System.currentTimeMillis()
            }
        }

        if (type == "ins_video") {
            if (loadInsVideoFirstTime == 0L) {
                loadInsVideoFirstTime = System.currentTimeMillis()
            }
            if (System.currentTimeMillis() - loadInsVideoFirstTime >= reLoadInsVideoIntTime) {
                if (canLoadAd(type)) {
                    loadAd(type)
                }

                loadInsVideoFirstTime = System.currentTimeMillis()
            }
        }

        if (type == "video") {
            if (loadVideoFirstTime == 0L) {
                loadVideoFirstTime = System.currentTimeMillis()
            }
            if (System.currentTimeMillis() - loadVideoFirstTime >= reLoadVideoIntTime) {
                if (canLoadAd(type)) {
                    loadAd(type)
                }

                loadVideoFirstTime = System.currentTimeMillis()
            }
        }
    }

    override fun onCreate() {
        // Within each handler, setup comes before banner creation. onCreateBanner is called once
        // per handler, and a null container skips the banner.
        assignHandler {
            // ADEasy.isInitActivity is set once any screen has created its ads, so only the first
            // screen gives each handler onInitActivity before onCreate.
            if (!ADEasy.isInitActivity) {
                it.onInitActivity(activity)
            }
            it.onCreate(activity, adHandlerListener)
            adImp.onCreateBanner()?.apply {
                it.createBanner(activity, this)
            }
            false
        }

        if (isAutoLoadAD) {
            loadAd()
        }
    }

    override fun onDestroy() {
        forEachHandler {
            it.onDestroy(activity)
        }
        // A pending splash timeout goes with the screen.
        handler.removeCallbacksAndMessages(null)
        this.viewGroupSplash = null
        this.splashListener = null
    }

    override fun onResume() {
        forEachHandler {
            it.onResume(activity)
        }
    }

    override fun onPause() {
        forEachHandler {
            it.onPause(activity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        forEachHandler {
            it.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        forEachHandler {
            it.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
        }
    }

    /**
     * Does nothing unless showSplash stored a request that onDestroy has not since cleared.
     */
    fun onADEasyInitSuccess() {
        if (viewGroupSplash != null && splashListener != null) {
            showSplash(viewGroupSplash!!, splashListener!!)
        }
    }

    /**
     * Before init, this returns without notifying the listener; the stored request is the
     * listener's only path to onFinish.
     */
    override fun showSplash(viewGroup: ViewGroup, listener: ADEasySplashListener) {
        if (isSplashShowing) {
            return
        }

        this.viewGroupSplash = viewGroup
        this.splashListener = listener

        if (!ADEasy.isInit) {
            return
        }

        // Tries handlers in weighted order until one shows the splash in the given container.
        val isSuccess = assignHandler {
            it.showSplash(activity, viewGroup)
        }
        if (isSuccess) {
            isSplashShowing = true
            // The close listener removes itself on close, and the timeout removes it if no close
            // comes.
            val closeListener = listenerOnAd(onClose = { _, _ ->
                handler.removeCallbacksAndMessages(null)
                listener.onFinish(true)
                isSplashShowing = false
            }, onShow = {
                handler.removeCallbacksAndMessages(null)
            })
            // This timeout ends the splash with false after maxWaitTime and drops its close
            // listener. onShow cancels it, and onClose cancels it and reports true.
            // removeCallbacksAndMessages(null) clears every pending post on this handler, not just
            // this runnable.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    adListener.removeAdListener(closeListener)
                    listener.onFinish(false)
                    isSplashShowing = false
                }
            }, adConfig.splashCtrl.maxWaitTime)
        } else {
            // Every handler failed, so the listener finishes at once and isSplashShowing stays
            // false, which allows a retry.
            listener.onFinish(false)
        }
    }

    /**
     * The listener is registered before it is returned so the splash timeout can remove it.
     * onAdClose unregisters first, so onClose runs at most once per listener.
     */
    private fun listenerOnAd(onClose: (ADInfo, Boolean) -> Unit, onShow: (ADInfo) -> Unit): ADEasyAdCloseListener {
        val listener = object : ADEasyAdCloseListener {
            override fun onAdShow(adInfo: ADInfo) {
                onShow(adInfo)
            }

            override fun onAdClose(adInfo: ADInfo, isReward: Boolean) {
                adListener.removeAdListener(this)
                onClose(adInfo, isReward)
            }
        }
        adListener.addAdListener(listener)
        return listener
    }

    /**
     * Forwards the reward flag; the overload below drops it. Both unregister before calling back.
     */
    private fun listenerOnAdClose(onClose: (ADInfo, Boolean) -> Unit) {
        val listener = object : ADEasyAdCloseListener {
            override fun onAdClose(adInfo: ADInfo, isReward: Boolean) {
                adListener.removeAdListener(this)
                onClose(adInfo, isReward)
            }
        }
        adListener.addAdListener(listener)
    }

    private fun listenerOnAdClose(onClose: (ADInfo) -> Unit) {
        val listener = object : ADEasyAdCloseListener {
            override fun onAdClose(adInfo: ADInfo, isReward: Boolean) {
                adListener.removeAdListener(this)
                onClose(adInfo)
            }
        }
        adListener.addAdListener(listener)
    }

    /**
     * The first handler that shows a video wins. A handler with no ad starts its own video load if
     * the summed fill is under the cap, then the next handler is tried. The close listener is
     * registered only after a successful show.
     */
    override fun showVideo(onClose: (ADInfo, isReward: Boolean) -> Unit): Boolean {
        return assignHandler {
            return@assignHandler it.showAd(activity, "video").apply {
                if (this) {
                    logDetailedSteps.logInfo(getActivityTag(), "callShowVideo", msg = "success :" + it.config.group)
                    listenerOnAdClose(onClose)
                } else {
                    logDetailedSteps.logWarning(getActivityTag(), "callShowVideo", msg = "no ad:" + it.config.group)
                    if (canLoadAd("video")) {
                        it.loadAd(activity, "video")
                    }
                }
            }
        }
    }

    /**
     * Same selection and reload rule as showVideo, with no close listener, since banners are not
     * tracked for closing.
     */
    override fun showBanner(): Boolean {
        return assignHandler {
            return@assignHandler it.showBanner(activity).apply {
                if (this) {
                    logDetailedSteps.logInfo(getActivityTag(), "callShowBanner", msg = "success :" + it.config.group)
                } else {
                    logDetailedSteps.logWarning(getActivityTag(), "callShowBanner", msg = "no ad:" + it.config.group)
                    if (canLoadAd("banner")) {
                        it.loadAd(activity, "banner")
                    }
                }
            }
        }
    }

    /**
     * Same flow as showVideo for the "ins" type, with a close callback that drops the reward flag.
     */
    override fun showInterstitial(onClose: (ADInfo) -> Unit): Boolean {
        return assignHandler {
            return@assignHandler it.showAd(activity, "ins").apply {
                if (this) {
                    logDetailedSteps.logInfo(getActivityTag(), "callShowVideo", msg = "success :" + it.config.group)
                    listenerOnAdClose(onClose)
                } else {
                    logDetailedSteps.logWarning(getActivityTag(), "callShowVideo", msg = "no ad:" + it.config.group)
                    if (canLoadAd("ins")) {
                        it.loadAd(activity, "ins")
                    }
                }
            }
        }
    }

    /**
     * Same flow as showInterstitial for the "ins_video" type.
     */
    override fun showInterstitialVideo(onClose: (ADInfo) -> Unit): Boolean {
        return assignHandler {
            return@assignHandler it.showAd(activity, "ins_video").apply {
                if (this) {
                    logDetailedSteps.logInfo(
                        getActivityTag(),
                        "callShowInterstitialVideo",
                        msg = "success :" + it.config.group
                    )
                    listenerOnAdClose(onClose)
                } else {
                    logDetailedSteps.logWarning(
                        getActivityTag(),
                        "callShowInterstitialVideo",
                        msg = "no ad:" + it.config.group
                    )
                    if (canLoadAd("ins_video")) {
                        it.loadAd(activity, "ins_video")
                    }
                }
            }
        }
    }

    override fun loadAd(vararg types: String) {
        // Calling this with no types loads video, ins, ins_video and banner, in that order.
        val list = if (types.isNotEmpty()) types.toMutableList() else mutableListOf<String>().apply {
            add("video")
            add("ins")
            add("ins_video")
            add("banner")
        }

        loadAd(list)
    }

    /**
     * Stops at the first handler that has a banner. A miss feeds the throttled reload, and a hit
     * restamps the timer so the next reload waits a full interval.
     */
    override fun hasBanner(): Boolean {
        val hasBanner = assignHandler {
            it.hasAd("banner")
        }

        if (!hasBanner) {
            loadAdLimitTime("banner")
        } else {
            loadBannerFirstTime = System.currentTimeMillis()
        }
        return hasBanner
    }

    /**
     * Same rule as hasBanner for the "ins" type and its timestamp.
     */
    override fun hasInterstitial(): Boolean {
        val hasInstl = assignHandler {
            it.hasAd("ins")
        }

        if (!hasInstl) {
            loadAdLimitTime("ins")
        } else {
            loadInsFirstTime = System.currentTimeMillis()
        }
        return hasInstl
    }

    /**
     * Same rule as hasBanner for the "ins_video" type.
     */
    override fun hasInterstitialVideo(): Boolean {
        val hasInstlVideo = assignHandler {
            it.hasAd("ins_video")
        }

        if (!hasInstlVideo) {
            loadAdLimitTime("ins_video")
        } else {
            loadInsVideoFirstTime = System.currentTimeMillis()
        }
        return hasInstlVideo
    }

    /**
     * Same rule as hasBanner for the "video" type.
     */
    override fun hasVideo(): Boolean {
        val hasVideo = assignHandler {
            it.hasAd("video")
        }

        if (!hasVideo) {
            loadAdLimitTime("video")
        } else {
            loadVideoFirstTime = System.currentTimeMillis()
        }
        return hasVideo
    }

    override fun hideBanner() {
        // Every handler is told to hide, whichever one showed the banner.
        forEachHandler {
            it.hideBanner(activity)
        }
    }

    /**
     * Used as the log tag, so entries show which screen made the call.
     */
    private fun getActivityTag(): String {
        return activity::class.java.simpleName
    }

    companion object {
        var isInitActivity = false
    }
}
