/*
 * Connects an app's process and activities to the ad layer. Startup reads manifest meta-data, then
 * builds the shared ad config from the online response or, offline or on a null response, from the
 * app's platform configs. After that it marks setup done and starts every registered per-activity
 * instance. Each ADEasyInstance forwards its activity's lifecycle to an AdManager. It queues
 * lifecycle events that arrive before setup finishes and replays them afterwards. It also passes
 * ad callbacks back to the activity on its Handler thread. The companion's flags, config and
 * last-interstitial time are shared by every instance.
 */
package com.selvinor.adeasy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.ViewGroup

import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.info.config.base.PlatformConfig
import com.selvinor.adeasy.base.listener.ADHandlerListener
import com.selvinor.adeasy.base.listener.ADInitListener
import com.selvinor.adeasy.base.utils.ADEasyLog
import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import com.selvinor.adeasy.base.utils.ADEasyTools
import com.selvinor.adeasy.handler.AdHandler
import com.selvinor.adeasy.imp.ADEasyADImp
import com.selvinor.adeasy.imp.ADEasyActivityImp
import com.selvinor.adeasy.imp.ADEasyApplicationImp
import com.selvinor.adeasy.imp.ADEasyLifeImp
import com.selvinor.adeasy.info.OLConfig
import com.selvinor.adeasy.info.OLParameter
import com.selvinor.adeasy.listener.ADEasyAdCloseListener
import com.selvinor.adeasy.listener.ADEasySplashListener
import com.selvinor.adeasy.manager.AdManager
import com.selvinor.adeasy.manager.ConfigManager
import com.selvinor.adeasy.utils.GoHttp
import com.selvinor.adeasy.utils.SharedPreferencesHelper
import com.selvinor.adeasy.utils.UmengHelper
import com.selvinor.adeasy.utils.UserIdHelper

/**
 * ADEasy 入口类
 */
class ADEasy private constructor() {

    companion object {

        /**
         * Set only by init and read by the config, init-finish and auto-interstitial paths, so no
         * companion method that uses it may run before init.
         */
        lateinit var applicationImp: ADEasyApplicationImp

        @JvmStatic
        var isInit = false
            private set

        /**
         * Becomes true the first time any instance runs onCreate while not hung up, and stays
         * true.
         */
        var isInitActivity = false
            private set

        private var isTestMode = false
        private var isOfflineMode = false
        /**
         * Milliseconds timestamp of the last ad show or close, shared across all activities; 0
         * means no countdown has started yet.
         */
        private var lastShowInterstitialTime: Long = 0

        /**
         * Read from the adEasyUmengSwitch meta-data in init; it gates every UmengHelper call here.
         */
        var umengSwitch = false
            private set

        /**
         * The only outer object; ADEasyInstance is an inner class and needs an enclosing ADEasy to
         * be built.
         */
        private val adEasy = ADEasy()

        @JvmStatic
        internal val adCtrlConfig = AdConfig.adConfig
        /**
         * Keyed by activity simple class name, so a second instance for the same activity class
         * replaces the first; insertion order is kept for the init loop.
         */
        private val adEasyInstanceMap: MutableMap<String, ADEasyInstance> = LinkedHashMap()

        //OL硬参数
        private var mapParameter: Map<String, OLParameter> = LinkedHashMap()

        //日志对象
        private val logActivityLite = ADEasyLog.create(ADEasyLog.TYPE_ADEASY_ACTIVITY_LIFE)
        private val logCallMethod = ADEasyLog.create(ADEasyLog.TYPE_ADEASY_CALL_METHOD)
        private val logCallBack = ADEasyLog.create(ADEasyLog.TYPE_ADEASY_CALL_BACK)
        private val logDetailedSteps = ADEasyLog.create(ADEasyLog.TYPE_ADEASY_DETAILED_STEPS)
        private val logRepeated = ADEasyLog.create(ADEasyLog.TYPE_ADEASY_REPEATED)

        //渠道类型
        @JvmStatic
        var channel: String = "Order"

        /**
         * Runs when the companion is first initialised, so the log version is set before any
         * ADEasy log line.
         */
        init {
            ADEasyLogUtil.VERSION_NAME = "3.2001-t44"
        }


        /**
         * 本地配置初始化
         */
        @JvmStatic
        private fun initLocalConfig(context: Application) {
            // A group is registered only when its config is non-null, ADEasyTools.containsClass
            // accepts its class name and its weight is positive; any other group is skipped
            // without a log.
            ADInfo.allGroup().forEach {
                val adPlatformConfig = applicationImp.createAdPlatformConfig(it)
                adPlatformConfig?.apply {
                    if (ADEasyTools.containsClass(getClassName()) && weight > 0) {
                        ADEasyLogUtil.i("[putAppConfig]:$it")
                        adCtrlConfig.putAppConfig(it, this)
                        AdHandler.initApplication(context, it)
                    }
                }
            }
            // Reached synchronously, either from init in offline mode or from the online callback
            // when it delivers null.
            initSuccess()
        }


        /**
         * 在线配置初始化
         */
        @JvmStatic
        private fun initOLConfig(context: Application, olConfig: OLConfig) {
            //appConfig
            olConfig.toADConfig(context) { adPlatformConfig: PlatformConfig ->
                if (ADEasyTools.containsClass(adPlatformConfig.getClassName()) && adPlatformConfig.weight > 0) {
                    // Same gate as the local path: class check plus positive weight, then register
                    // and call AdHandler.initApplication for the group.
                    ADEasyLogUtil.i("[initOLConfig][putAppConfig]:" + adPlatformConfig.group)
                    adCtrlConfig.putAppConfig(adPlatformConfig.group, adPlatformConfig)
                    AdHandler.initApplication(context, adPlatformConfig.group)
                }
            }

            //InsCtrl
            if (olConfig.insCtrl != null) {
                // Each control block is replaced only when the online value is non-null, so the
                // existing value stays for any section the response leaves out.
                adCtrlConfig.insCtrl = olConfig.insCtrl
            }

            //VideoCtrl
            if (olConfig.videoCtrl != null) {
                adCtrlConfig.videoCtrl = olConfig.videoCtrl
            }

            //BannerCtrl
            if (olConfig.bannerCtrl != null) {
                adCtrlConfig.bannerCtrl = olConfig.bannerCtrl
            }

            //SplashCtrl
            if (olConfig.splashCtrl != null) {
                adCtrlConfig.splashCtrl = olConfig.splashCtrl
            }

            //用户优化相关
            if (olConfig.userOpt != null) {
                adCtrlConfig.userOpt = olConfig.userOpt!!
            }
            if (olConfig.baseCtrl != null) {
                adCtrlConfig.baseCtrl = olConfig.baseCtrl
            }

            //硬参数
            mapParameter = olConfig.toParameterMap(context)

            // Runs after all online sections are applied, so instances started by it read the
            // online insCtrl and bannerCtrl values.
            initSuccess()
        }

        @JvmStatic
        private fun initSuccess() {
            // Set before the instances start, so a getInstance call made during this loop calls
            // init itself instead of hanging.
            isInit = true
            // Starts instances created before setup finished; each one releases its queued
            // lifecycle events only if its adManager.init succeeds.
            adEasyInstanceMap.values.forEach {
                it.init()
            }
            // Called after every registered instance has started.
            applicationImp.onInitAfter()
        }

        @JvmStatic
        fun changeWeight(group: String, weight: Int) {
            // Does nothing when the group was never registered; it changes weight on the stored
            // config object in place.
            adCtrlConfig.getAppConfig(group)?.let {
                it.weight = weight
            }
        }

        //只供调试使用，正式环境请勿调用
        @JvmStatic
        fun openLog() {
            ADEasyLogUtil.setDebug(true)
        }

        //只供调试使用，正式环境请勿调用
        @JvmStatic
        fun setDebug(bool: Boolean) {
            ADEasyLogUtil.setDebug(bool)
            adCtrlConfig.isDebug = bool
        }

        @JvmStatic
        internal fun isTestMode(): Boolean {
            return isTestMode
        }

        /*****************************前期准备****************************/

        /**
         * 主动获取OL硬参数
         */
        @JvmStatic
        fun getOLParameter(key: String): OLParameter {
            // Returns a wrapper around null instead of failing, both for an unknown key and for a
            // key mapped to null.
            return if (mapParameter.containsKey(key)) {
                mapParameter[key] ?: OLParameter(null)
            } else {
                OLParameter(null)
            }
        }

        @JvmStatic
        fun init(context: Application, applicationImp: ADEasyApplicationImp) {
            // Guards only on isInit, which is set when config loading completes, not when init is
            // entered.
            if (isInit) {
                return
            }
            // Stored first because both config paths and initSuccess call it.
            this.applicationImp = applicationImp
            SharedPreferencesHelper.init(context)
            //是否是debug(debug审核后要改为false或者把meta-data去掉
            val debug = ADEasyTools.getAppMetaData(context, "adEasyDebug", false)
            // Test mode is forced off whenever the debug meta-data resolves to false, so
            // toTestMode only lasts when that meta-data is true.
            debug?.let {
                setDebug(it)
                if (!it) {
                    //debug审核后要禁用以下
                    isTestMode = false
                }
            }
            UserIdHelper.init(context)
            // A null meta-data result counts as off.
            umengSwitch = ADEasyTools.getAppMetaData(context, "adEasyUmengSwitch", false) ?: false
            if (umengSwitch) {
                val umengKey = ADEasyTools.getAppMetaData(context, "adEasyUmengKey", "")
                val deviceType = ADEasyTools.getAppMetaData(context, "adEasyUmengDeviceType", 1)
                val pushSecret = ADEasyTools.getAppMetaData(context, "adEasyUmengPushSecret", "")
                // UmengHelper.init runs only with a non-empty key and a non-null device type; the
                // push secret is passed as read.
                if (umengKey?.isNotEmpty() == true && deviceType != null) {
                    UmengHelper.init(context,umengKey,channel,deviceType,pushSecret)
                }
            }
            //是否使用离线模式
            if (!isOfflineMode) {
                // The config arrives in a callback, so isInit stays false until it fires, and
                // instances built in the meantime queue their lifecycle events.
                GoHttp.getOLConfig(context) { olConfig: OLConfig? ->
                    if (olConfig == null) {
                        //在线模式下使用离线配置
                        initLocalConfig(context)
                    } else {
                        initOLConfig(context, olConfig)
                    }
                }
            } else {
                //使用offline配置
                initLocalConfig(context)
            }
        }

        //离线模式
        @JvmStatic
        fun toOfflineMode() {
            // Read only inside init, so it must be called before init to take effect.
            this@Companion.isOfflineMode = true
        }

        /**
         * 测试模式
         */
        @JvmStatic
        fun toTestMode() {
            // Can be undone by init: see the debug meta-data check there.
            isTestMode = true
        }

        @JvmStatic
        fun setInterstitialTime(time: Int) {
            // Compared against elapsed milliseconds in onResume, so the value is in milliseconds.
            adCtrlConfig.insCtrl.intTime = time
        }

        /**
         * AD初始化监听
         */
        @JvmStatic
        fun setInitListener(initListener: ADInitListener) {
            AdHandler.setAdInitListener(initListener)
        }

        @JvmStatic
        fun exitApp(context: Context) {
            if (umengSwitch) {
                UmengHelper.onKillProcess(context)
            }
            AdHandler.cleanErrorParameter()
        }

        @JvmStatic
        fun getConfigManager(): ConfigManager {
            // Builds a new wrapper on each call, around the same shared config object.
            return ConfigManager(adCtrlConfig)
        }

        /**
         * 获取对应Activity的实例
         * Activity ondestroy 后失效
         */
        @JvmStatic
        fun getInstance(activity: Activity, imp: ADEasyActivityImp): ADEasyInstance {
            // Builds a new instance on every call; if setup already finished, its constructor
            // starts it right away.
            val adEasyInstance = adEasy.ADEasyInstance(activity, imp)
            // Registered after construction, so an instance built after setup starts in its own
            // init block, not in initSuccess's loop.
            adEasyInstanceMap[activity.javaClass.simpleName] = adEasyInstance
            return adEasyInstance
        }

    }


    inner class ADEasyInstance(private val activity: Activity, private var adImp: ADEasyActivityImp) : ADEasyLifeImp, ADEasyADImp {

        /**
         * Set only by an onCreate that runs while not hung up; until then every show, has and
         * loadAd call returns false or does nothing.
         */
        private var isInitAD = false
        @JvmField
        var isAutoShowInterstitial: Boolean = adCtrlConfig.insCtrl.autoShow
        @JvmField
        var isAutoShowBanner: Boolean = adCtrlConfig.bannerCtrl.autoShow
        /**
         * Kept with the adManager flag by setAutoLoadAD; onAdClose uses it to decide whether to
         * reload the closed ad's type.
         */
        private var isAutoLoadAD: Boolean = true
        private var isDestroy = false
        /**
         * Skips the auto-interstitial check for one onResume only; onResume clears it at the end.
         */
        private var isNotShowInterstitialOnce = false

        /**
         * Must stay above adManager. Properties initialize in declaration order, and adManager is
         * built with this listener.
         */
        private val adListener = MyADHandlerListener(getActivityTag())


        /**
         * Filled and emptied by adManager through ADListener; show and close callbacks go to it.
         */
        private val adCloseListenerList = mutableListOf<ADEasyAdCloseListener>()


        private var isHangUp = false
        /**
         * Holds lifecycle event names in arrival order while hung up; hangLifeDown replays them.
         */
        private val hangUpEventList = mutableListOf<String>()

        private val adHandlerMap = mutableMapOf<String, AdHandler>()
        /**
         * The no-argument Handler binds to the constructing thread's Looper, so every posted
         * callback runs on that thread.
         */
        private val handler = Handler()
        private val adManager = AdManager(activity, adListener, adImp, ADListener())

        //是否可以初始化
        private var canInitAD = true
            /**
             * Only closeAD sets it, to false, and no code sets it back, so a closed instance stops
             * passing lifecycle events to adManager for good.
             */
            private set


        private fun getActivityTag() = activity.javaClass.simpleName

        /**
         * Before setup finishes, the instance hangs and waits for initSuccess to call init; if
         * setup is done, it starts at once.
         */
        init {
            //初始化尚未完成
            if (!isInit) {
                //挂起
                hangLifeUp()
            } else {
                //初始化
                init()
            }
        }

        internal fun init() {
            // Flags are refreshed and queued events released only when adManager.init succeeds. The
            // field initializers may have read config before online values arrived.
            if (adManager.init(activity)) {
                isAutoShowInterstitial = adCtrlConfig.insCtrl.autoShow
                isAutoShowBanner = adCtrlConfig.bannerCtrl.autoShow
                //解挂起
                hangLifeDown()
                // Runs after the queued events are replayed, so a queued onCreate has already
                // reached adManager.
                adManager.onADEasyInitSuccess()
            }

        }

        override fun loadAd(vararg types: String) {
            // Needs a prior unhung onCreate; onAdClose's auto-reload goes through this same check.
            if (!isInitAD) {
                return
            }
            adManager.loadAd(*types)
        }

        private fun setAutoLoadAD(autoLoadAD: Boolean) {
            isAutoLoadAD = autoLoadAD
            // Keeps the local flag and adManager's copy equal.
            adManager.isAutoLoadAD = autoLoadAD
        }


        fun isAutoShowInterstitial(bool: Boolean) {
            isAutoShowInterstitial = bool
        }

        fun isAutoShowBanner(bool: Boolean) {
            isAutoShowBanner = bool
        }

        fun isAutoLoadAD(bool: Boolean) {
            setAutoLoadAD(bool)
        }


        /*********************************LIFE********************************/

        override fun onCreate() {
            if (canInitAD) {
                if (!isHangUp) {
                    logActivityLite.logInfo(getActivityTag(), "onCreate")
                    adManager.onCreate()
                    // Only this path turns on the show and has methods, so a queued onCreate turns
                    // them on when it is replayed.
                    isInitAD = true
                    isInitActivity = true
                } else {
                    //挂起
                    logActivityLite.logInfo(getActivityTag(), "hangUpOnCreate")
                    // Not logged as onCreate; hangLifeDown calls onCreate again, which logs it
                    // then.
                    hangUpEventList.add("onCreate")
                }
            }
        }

        override fun onResume() {
            // Analytics resume is reported even after closeAD and while hung up, unlike the ad
            // calls below.
            if (umengSwitch) {
                UmengHelper.onResume(activity)
            }

            if (canInitAD) {
                if (!isHangUp) {
                    logActivityLite.logInfo(getActivityTag(), "onResume")
                    adManager.onResume()

                    // notShowInterstitialOnce suppresses only the interstitial; the banner step
                    // below still runs.
                    if (!isNotShowInterstitialOnce) {
                        if (isAutoShowInterstitial) {
                            // Delayed 300 ms and removed in onDestroy. Because the delay is
                            // posted, the check reads lastShowInterstitialTime as it is when it
                            // runs.
                            handler.postDelayed({
                                val insCtrl = adCtrlConfig.insCtrl
                                // Example: intTime 30000 and last show 12000 ms ago gives timespan
                                // 12000, so the log below prints (30000-12000)/1000 = 18s and
                                // nothing is shown.
                                val timespan = System.currentTimeMillis() - lastShowInterstitialTime
                                // The first check after process start finds 0, so it only starts
                                // the countdown; an interstitial is possible only on a later
                                // resume.
                                if (lastShowInterstitialTime > 0 && timespan >= insCtrl.intTime) {
                                    val offset = applicationImp.getCompleteLevel()
                                    // The app's completion level must be non-negative and at least
                                    // insCtrl.offset; for example, level 3 against offset 5 blocks
                                    // the show.
                                    if (offset >= 0 && offset >= insCtrl.offset) {
                                        showInterstitial()
                                    }
                                } else {
                                    logDetailedSteps.logInfo("auto show ins countdown:" + Math.max(0, (insCtrl.intTime - timespan) / 1000) + "s")
                                    // Only a zero value is replaced, so a running countdown is
                                    // never restarted by later resumes.
                                    if (lastShowInterstitialTime == 0L) {
                                        lastShowInterstitialTime = System.currentTimeMillis()
                                    }
                                }
                            }, 300)
                        }
                    }

                    if (isAutoShowBanner) {
                        showBanner()
                    }
                    // Cleared on every unhung resume, so the suppression covers exactly one
                    // resume.
                    isNotShowInterstitialOnce = false
                } else {
                    //挂起
                    logActivityLite.logInfo(getActivityTag(), "hangUpOnResume")
                    hangUpEventList.add("onResume")
                }
            }
        }


        override fun onPause() {
            if (umengSwitch) {
                UmengHelper.onPause(activity)
            }

            if (canInitAD) {
                if (!isHangUp) {
                    logActivityLite.logInfo(getActivityTag(), "onPause")
                    adManager.onPause()
                } else {
                    //挂起
                    logActivityLite.logInfo(getActivityTag(), "hangUpOnPause")
                    hangUpEventList.add("onPause")
                }
            }
        }

        override fun onDestroy() {
            // Once closeAD has run, adManager never gets onDestroy; only the cleanup below runs.
            if (canInitAD) {
                logActivityLite.logInfo(getActivityTag(), "onDestroy")
                adManager.onDestroy()
                isDestroy = true
                // Drops events still waiting for setup, so a destroyed instance replays nothing if
                // init later succeeds.
                if (isHangUp) {
                    hangUpEventList.clear()
                    logActivityLite.logInfo(getActivityTag(), "onDestroy" + "-hangUp-clean")
                }
            }

            // This cleanup runs even after closeAD, so a closed instance still leaves the map. A
            // newer instance stored under the same class name stays.
            if (adEasyInstanceMap[getActivityTag()] === this) {
                adEasyInstanceMap.remove(getActivityTag())
            }
            // The delayed auto-interstitial check and queued callbacks go with the screen.
            handler.removeCallbacksAndMessages(null)
            adHandlerMap.clear()
            hangUpEventList.clear()
            adCloseListenerList.clear()
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Results and permission callbacks are never queued while hung up, so ones that arrive
            // before setup reach adManager at once.
            if (!canInitAD) {
                return
            }
            adManager.onActivityResult(requestCode, resultCode, data)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (!canInitAD) {
                return
            }
            adManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        /**
         * 将外部的生命周期统一交给控制
         * 通过事件列表触发
         */
        fun hangLifeDown() {
            if (isHangUp) {
                isHangUp =  false
                // isHangUp is cleared before the loop, so replayed calls run directly. If it were
                // still set, they would append to the list being iterated. The list is emptied
                // afterwards, so a later hang replays only what it queued.
                hangUpEventList.forEach {
                    when(it){
                        "onCreate" ->{
                            onCreate()
                        }
                        "onResume" ->{
                            onResume()
                        }
                        "onPause" ->{
                            onPause()
                        }
                        "onDestroy" ->{
                            onDestroy()
                        }
                    }
                }
                hangUpEventList.clear()
            }
        }

        fun hangLifeUp(){
            // Sets the flag only; events already passed to adManager are not affected.
            isHangUp = true
        }

        /*************************************AD公用*************************************/

        fun notShowInterstitialOnce() {
            // Must be called before the onResume it should affect.
            isNotShowInterstitialOnce = true
        }

        fun closeAD(){
            // Stops lifecycle forwarding and the onCreate that would set isInitAD, but show calls
            // still go through if onCreate already ran.
            canInitAD = false
            logCallMethod.logInfo(getActivityTag(), "closeAD")
        }

        fun showInterstitial(): Boolean {
            // Uses an empty close callback, so the caller only learns whether the show started.
            return showInterstitial { }
        }

        fun showVideo(): Boolean {
            // Uses an empty callback, so the reward flag passed on close is ignored.
            return showVideo { _, _ -> }
        }

        /*************************************AD具体实现*************************************/


        override fun showInterstitial(onClose: (ADInfo) -> Unit): Boolean {
            // Both the public call and the auto-show in onResume go through this check.
            if (!isInitAD) {
                return false
            }
            val show = adManager.showInterstitial(onClose)
            logCallMethod.logInfo(getActivityTag(), "callShowInterstitial", null, show)
            return show
        }

        override fun showInterstitialVideo(onClose: (ADInfo) -> Unit): Boolean {
            if (!isInitAD) {
                return false
            }
            val show = adManager.showInterstitialVideo(onClose)
            logCallMethod.logInfo(getActivityTag(), "callShowInterstitialVideo", null, show)
            return show
        }

        override fun showVideo(onClose: (ADInfo, Boolean) -> Unit): Boolean {
            if (!isInitAD) {
                return false
            }
            val show = adManager.showVideo(onClose)
            logCallMethod.logInfo(getActivityTag(), "callShowVideo", null, show)
            return show
        }

        override fun showBanner(): Boolean {
            if (!isInitAD) {
                return false
            }
            val showBanner = adManager.showBanner()
            logCallMethod.logInfo(getActivityTag(), "callShowBanner", null, showBanner)
            return showBanner
        }

        override fun hideBanner() {
            if (!isInitAD) {
                return
            }
            logCallMethod.logInfo(getActivityTag(), "callHideBanner")
            adManager.hideBanner()
        }

        override fun hasBanner(): Boolean {
            if (!isInitAD) {
                return false
            }
            val hasBanner = adManager.hasBanner()
            logCallMethod.logInfo(getActivityTag(), "callHasBanner", null, hasBanner)

            return hasBanner
        }

        override fun hasVideo(): Boolean {
            if (!isInitAD) {
                return false
            }
            val hasVideo = adManager.hasVideo()
            logCallMethod.logInfo(getActivityTag(), "callHasVideo", null, hasVideo)

            return hasVideo
        }

        override fun hasInterstitial(): Boolean {
            if (!isInitAD) {
                return false
            }
            val hasIns = adManager.hasInterstitial()
            logCallMethod.logInfo(getActivityTag(), "callHasInterstitial", null, hasIns)

            return hasIns
        }

        override fun hasInterstitialVideo(): Boolean {
            if (!isInitAD) {
                return false
            }
            val hasInsVideo = adManager.hasInterstitialVideo()
            logCallMethod.logInfo(getActivityTag(), "callHasInterstitialVideo", null, hasInsVideo)

            return hasInsVideo
        }

        override fun showSplash(viewGroup: ViewGroup, listener: ADEasySplashListener) {
            // Unlike the other show methods, it does not check isInitAD, so it reaches adManager
            // even before onCreate has run.
            adManager.showSplash(viewGroup,listener)
            logCallMethod.logInfo(getActivityTag(), "callShowSplash")
        }

        /**********************************监听器**********************************/


        inner class ADListener : AdManager.AdListener {
            override fun addAdListener(listener: ADEasyAdCloseListener) {
                // A listener added twice is kept twice and gets each callback twice.
                adCloseListenerList.add(listener)

            }

            override fun removeAdListener(listener: ADEasyAdCloseListener) {
                adCloseListenerList.remove(listener)
            }
        }


        inner class MyADHandlerListener(override var tag: String) : ADHandlerListener {

            override fun onAdLoad(isSelf: Boolean, adInfo: ADInfo) {
                // Every callback drops events once the activity reports it is finishing or this
                // instance is destroyed; onAdLoadFail checks only the first.
                if (adImp.isActivityFinish() || isDestroy) {
                    return
                }

                logCallBack.logInfo(tag, "onAdLoad", adInfo, AdHandler.getAdFillAllSize(adInfo.type))

                // Posted so adImp hears about the load on the Handler thread after this callback
                // returns.
                handler.post { adImp.onAdLoad(adInfo, isSelf) }
            }

            override fun onAdLoadFail(adInfo: ADInfo?, msg: String?) {
                // Load failures are only logged and never reach adImp or the close listeners.
                if (adImp.isActivityFinish()) {
                    return
                }

                logCallBack.logError(tag, "onAdLoadFail-" + AdHandler.getErrorParameterNum(adInfo?.code ?: ""), adInfo, msg)
            }

            override fun onAdError(adInfo: ADInfo?, msg: String?) {
                if (adImp.isActivityFinish() || isDestroy) {
                    return
                }

                logCallBack.logError(tag, "onAdError-" + AdHandler.getErrorParameterNum(adInfo?.code ?: ""), adInfo, msg)
                handler.post { adImp.onAdError(adInfo, msg) }
            }

            override fun onAdShow(adInfo: ADInfo) {
                if (adImp.isActivityFinish() || isDestroy) {
                    return
                }
                // Any shown ad type resets the shared interstitial countdown, for every activity.
                lastShowInterstitialTime = System.currentTimeMillis()

                logCallBack.logInfo(tag, "onAdShow", adInfo, null)

                handler.post {
                    adImp.onAdShow(adInfo)

                    // Calls the newest listener first; the index range is fixed before the loop,
                    // so a listener that removes itself does not shift the ones still to be
                    // called.
                    for (i in adCloseListenerList.indices.reversed()) {
                        adCloseListenerList[i].onAdShow(adInfo)
                    }

                }
            }

            override fun onAdShowFail(adInfo: ADInfo?, msg: String?) {
                if (adImp.isActivityFinish() || isDestroy) {
                    return
                }

                // Show failures are only logged at warning level and are not forwarded.
                logCallBack.logWarning(tag, "onAdShowFail", adInfo, null)
            }

            override fun onAdClose(adInfo: ADInfo, isReward: Boolean) {
                if (adImp.isActivityFinish() || isDestroy) {
                    return
                }

                logCallBack.logInfo(tag, "onAdClose", adInfo, "isReward:$isReward")
                // Set again on close, so the interval counts from when the ad was dismissed, not
                // only from when it was shown.
                lastShowInterstitialTime = System.currentTimeMillis()
                handler.post {
                    adImp.onAdClose(adInfo, isReward)
                    for (i in adCloseListenerList.indices.reversed()) {
                        adCloseListenerList[i].onAdClose(adInfo, isReward)
                    }

                    // Reloads only the closed type, and only while isInitAD holds, because it goes
                    // through loadAd.
                    if (isAutoLoadAD) {
                        loadAd(adInfo.type)
                    }
                }
            }


            override fun onAdClick(adInfo: ADInfo) {
                if (adImp.isActivityFinish() || isDestroy) {
                    return
                }

                logCallBack.logInfo(tag, "onAdClick", adInfo, null)
                handler.post {
                    adImp.onAdClick(adInfo)
                }
            }

        }
    }
}
