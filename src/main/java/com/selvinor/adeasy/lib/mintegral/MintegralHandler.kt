/*
 * Adapts the Mintegral SDK to the BaseAdHandler contract. The companion object initializes the SDK
 * from the shared ad config and reports the outcome to BaseAdHandler.initListener, while each
 * handler instance owns ad objects tied to an activity. onCreate builds reward video, interstitial
 * and interstitial video handlers for configured placements that have a unit id and caches them by
 * buildKey; onLoadAd, onHasAd and onShowAd later look them up with the same key, so a placement
 * not built in onCreate does nothing. Banner and splash objects are instead created on demand and
 * held one at a time. Inner listener classes turn SDK callbacks into calls on the inherited
 * listener, and onDestroy drops every cached object.
 */
package com.selvinor.adeasy.lib.mintegral

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import com.mintegral.msdk.MIntegralConstans
import com.mintegral.msdk.MIntegralSDK
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler
import com.mintegral.msdk.out.BannerAdListener
import com.mintegral.msdk.out.BannerSize
import com.mintegral.msdk.out.InterstitialListener
import com.mintegral.msdk.out.MIntegralSDKFactory
import com.mintegral.msdk.out.MTGBannerView
import com.mintegral.msdk.out.MTGInterstitialHandler
import com.mintegral.msdk.out.MTGRewardVideoHandler
import com.mintegral.msdk.out.MTGSplashHandler
import com.mintegral.msdk.out.MTGSplashLoadListener
import com.mintegral.msdk.out.MTGSplashShowListener
import com.mintegral.msdk.out.RewardVideoListener
import com.mintegral.msdk.out.SDKInitStatusListener
import com.selvinor.adeasy.base.handler.BaseAdHandler
import com.selvinor.adeasy.base.info.config.MintegralConfig
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.info.config.base.PlatformConfig
import com.selvinor.adeasy.base.listener.ADHandlerListener

class MintegralHandler : BaseAdHandler() {

    companion object {

        /**
         * Resolved on first access, so BaseAdHandler.adConfig must already hold its data before
         * init runs or any instance reads mintegralConfig; the converted config is then reused for
         * every later access.
         */
        private val config: MintegralConfig by lazy {
            BaseAdHandler.adConfig.toMintegralConfig()
        }

        val mintegralConfig: MintegralConfig
            get() = config

        /**
         * 初始化 Mintegral SDK，结果通过 initListener 回调
         * @param app Application
         */
        @JvmStatic
        fun init(app: Application) {
            val mTGSDK: MIntegralSDK = MIntegralSDKFactory.getMIntegralSDK()
            // The SDK reports the result through the listener rather than a return value; both
            // outcomes forward mintegralConfig.group and a success flag to the shared
            // initListener, with null as the third argument.
            mTGSDK.init(
                mTGSDK.getMTGConfigurationMap(
                    mintegralConfig.appId,
                    mintegralConfig.appKey
                ), app, object : SDKInitStatusListener {
                    override fun onInitFail() {
                        BaseAdHandler.initListener.onInit(mintegralConfig.group, false, null)
                    }

                    override fun onInitSuccess() {
                        BaseAdHandler.initListener.onInit(mintegralConfig.group, true, null)
                    }
                }
            )
        }
    }

    /**
     * Built by the first onShowSplash that has a unit id and reused afterwards; pause, resume and
     * destroy are forwarded to it while it is non-null.
     */
    private var splashHandler: MTGSplashHandler? = null
    /**
     * A single banner view per handler, replaced by onCreateBanner and released in onDestroy.
     */
    private var bannerView: MTGBannerView? = null
    private var bannerListener: TJBannerAdListener? = null
    /**
     * Handler caches keyed by buildKey; filled only in onCreate, so entries exist only for
     * placements configured with a non-empty unit id.
     */
    private val rewardVideoHandlers = mutableMapOf<String, MTGRewardVideoHandler>()
    private val interstitialHandlers = mutableMapOf<String, MTGInterstitialHandler>()
    /**
     * Interstitial readiness is read from the listener's hasAd flag, not from the SDK handler, so
     * this map must hold an entry under the same key as interstitialHandlers.
     */
    private val interstitialListeners = mutableMapOf<String, TJInterstitialListener>()
    private val interstitialVideoHandlers = mutableMapOf<String, MTGInterstitialVideoHandler>()

    /**
     * 以 code 与 unit id 拼接作为缓存 key
     */
    private fun buildKey(parameter: AdParameter): String {
        // For example, code "home" with unit id "42" yields "home42"; a parameter with no unit id
        // yields just its code.
        return parameter.code + parameter.getParameter(
            MintegralConfig.PARAMETER_UNIT_ID,
            ""
        )
    }

    override val config: PlatformConfig get() {
        return mintegralConfig
    }

    override fun onCreate(activity: Activity, listener: ADHandlerListener) {
        super.onCreate(activity, listener)
        // Each reward video placement with a unit id gets a handler built from its code and unit
        // id, stored under buildKey and given a listener bound to that parameter.
        mintegralConfig.parameterValues("video").forEach {
            val unitId = it.getParameter(MintegralConfig.PARAMETER_UNIT_ID, "")
            if (unitId.isNullOrEmpty()) {
                // Returning from the lambda label skips only this entry and acts like continue.
                return@forEach
            }
            val rewardsVideo = MTGRewardVideoHandler(activity, it.code, unitId)
            rewardVideoHandlers[buildKey(it)] = rewardsVideo
            rewardsVideo.setRewardVideoListener(TJRewardVideoListener(it))
        }
        mintegralConfig.parameterValues("ins").forEach {
            val unitId = it.getParameter(MintegralConfig.PARAMETER_UNIT_ID, "")
            if (unitId.isNullOrEmpty()) {
                return@forEach
            }
            // Entries from parameterValues("ins") are also filtered on type "ins"; an entry with
            // another type gets no handler, so onHasAd reports false for it.
            if (it.type == "ins") {
                // The interstitial handler takes its placement and unit id through a property map
                // instead of constructor arguments.
                val properties = HashMap<String, Any>()
                properties[MIntegralConstans.PLACEMENT_ID] = it.code
                properties["unit_id"] = unitId
                val interstitialHandler = MTGInterstitialHandler(activity, properties)
                interstitialHandlers[buildKey(it)] = interstitialHandler
                val insListener = TJInterstitialListener(it)
                // Kept apart from the handler so onHasAd can read the listener's hasAd flag under
                // the same key.
                interstitialListeners[buildKey(it)] = insListener
                interstitialHandler.setInterstitialListener(insListener)
            }
        }
        mintegralConfig.parameterValues("ins_video").forEach {
            val unitId = it.getParameter(MintegralConfig.PARAMETER_UNIT_ID, "")
            if (unitId.isNullOrEmpty()) {
                return@forEach
            }
            // Mirrors the reward video flow; the interstitial video listener is attached through
            // setRewardVideoListener.
            val interstitialVideoHandler = MTGInterstitialVideoHandler(activity, it.code, unitId)
            interstitialVideoHandlers[buildKey(it)] = interstitialVideoHandler
            interstitialVideoHandler.setRewardVideoListener(TJInterstitialVideoListener(it))
        }
    }

    /**
     * Nothing to do here; ad objects are built in onCreate or on demand.
     */
    override fun onInitActivity(activity: Activity) {
    }

    override fun onCreateBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
        val unitId = parameter.getParameter(MintegralConfig.PARAMETER_UNIT_ID, "")
        // Without a unit id no banner is created, and any existing banner stays in place.
        if (unitId.isNullOrEmpty()) {
            return
        }
        // The old banner is released before its reference is overwritten, so it does not keep
        // running next to the new one.
        bannerView?.release()
        bannerView = MTGBannerView(activity).apply {
            init(BannerSize(3, 0, 0), parameter.code, unitId)
            // The refresh interval comes from the shared banner control config.
            setRefreshTime(BaseAdHandler.adConfig.bannerCtrl.refreshTime)
        }
        bannerListener = TJBannerAdListener(parameter)
        // Each call releases and replaces the previous banner view and listener. Only the most
        // recent banner's load state counts in onHasAd.
        bannerView?.setBannerAdListener(bannerListener)
    }


    /**
     * Banner and interstitial readiness come from flags set by their listeners, while reward and
     * interstitial video ask the SDK handler's isReady. Unknown types and missing cache entries
     * yield false.
     */
    override fun onHasAd(parameter: AdParameter): Boolean {
        var hasAd = false
        when (parameter.type) {
            "banner" -> {
                hasAd = bannerListener?.isLoad ?: false
            }
            "video" -> {
                hasAd = rewardVideoHandlers[buildKey(parameter)]?.isReady ?: false
            }
            "ins" -> {
                hasAd = interstitialListeners[buildKey(parameter)]?.hasAd ?: false
            }
            "ins_video" -> {
                hasAd = interstitialVideoHandlers[buildKey(parameter)]?.isReady ?: false
            }
            "splash" -> {
                // Splash is always reported available; onShowSplash loads and shows it in one
                // call.
                hasAd = true
            }
        }
        return hasAd
    }

    /**
     * Banner load acts on the current view whatever parameter is passed, interstitials use preload
     * and the video types use load. Splash and unknown types do nothing here.
     */
    override fun onLoadAd(activity: Activity, parameter: AdParameter) {
        when (parameter.type) {
            "banner" -> {
                bannerView?.load()
            }
            "video" -> {
                rewardVideoHandlers[buildKey(parameter)]?.load()
            }
            "ins" -> {
                interstitialHandlers[buildKey(parameter)]?.preload()
            }
            "ins_video" -> {
                interstitialVideoHandlers[buildKey(parameter)]?.load()
            }
        }
    }

    /**
     * Banner and splash are not shown here, since onShowBanner and onShowSplash handle them;
     * reward video also passes the placement code to show.
     */
    override fun onShowAd(activity: Activity, parameter: AdParameter) {
        when (parameter.type) {
            "video" -> {
                rewardVideoHandlers[buildKey(parameter)]?.show(parameter.code)
            }
            "ins" -> {
                interstitialHandlers[buildKey(parameter)]?.show()
            }
            "ins_video" -> {
                interstitialVideoHandlers[buildKey(parameter)]?.show()
            }
        }
    }

    /**
     * The splash handler is the only SDK object given pause and resume.
     */
    override fun onPause(activity: Activity) {
        super.onPause(activity)
        splashHandler?.onPause()
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        splashHandler?.onResume()
    }

    /**
     * Clearing the caches drops the handlers built for this activity; a later onCreate rebuilds
     * them. The splash handler is destroyed and nulled so the next onShowSplash builds a fresh
     * one.
     */
    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        rewardVideoHandlers.clear()
        interstitialHandlers.clear()
        interstitialListeners.clear()
        interstitialVideoHandlers.clear()

        splashHandler?.onDestroy()
        splashHandler = null

        bannerView?.release()
        // The listener is detached after release so this handler's listener gets no more banner
        // callbacks.
        bannerView?.setBannerAdListener(null)
        bannerView = null
        bannerListener = null
    }

    override fun onShowBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
        // Nothing is added when onCreateBanner has not produced a view; the layout params come
        // from bannerViewParameter in the base class.
        bannerView?.let {
            it.visibility = View.VISIBLE
            parent.addView(it, bannerViewParameter)
        }
    }

    override fun onHideBanner() {
        // INVISIBLE keeps the banner's layout space, unlike GONE.
        bannerView?.visibility = View.INVISIBLE
    }

    override fun onShowSplash(
        activity: Activity, parent: ViewGroup, parameter: AdParameter
    ) {
        // The same unit-id guard as the banner: without one, no splash is built or shown.
        val unitId = parameter.getParameter(MintegralConfig.PARAMETER_UNIT_ID, "")
        if (unitId.isNullOrEmpty()) {
            return
        }
        // The handler and its listeners are built only once, so later calls reuse the listeners
        // that captured the first call's parameter.
        if (splashHandler == null) {
            splashHandler =
                MTGSplashHandler(parameter.code, unitId).apply {
                    // The load timeout comes from splashCtrl.maxWaitTime, and the splash follows
                    // the activity's requested orientation.
                    setLoadTimeOut(BaseAdHandler.adConfig.splashCtrl.maxWaitTime)
                    setOrientation(activity.requestedOrientation)
                    setSplashLoadListener(object : MTGSplashLoadListener {
                        override fun onLoadFailed(msg: String?, errorCode: Int) {
                            // The error is formatted as "code:<errorCode>,msg:<msg>", so code 5
                            // with message "timeout" gives "code:5,msg:timeout"; a close with no
                            // reward follows.
                            listener.onAdLoadFail(parameter, "code:$errorCode,msg:$msg")
                            listener.onAdClose(parameter, false)
                        }

                        override fun onLoadSuccessed(unitId: Int) {
                            listener.onAdLoad(parameter)
                        }
                    })
                    setSplashShowListener(object : MTGSplashShowListener {
                        override fun onShowSuccessed() {
                            listener.onAdShow(parameter)
                        }

                        // A show failure is also followed by a close with no reward.
                        override fun onShowFailed(errorMsg: String?) {
                            listener.onAdShowFail(parameter, errorMsg)
                            listener.onAdClose(parameter, false)
                        }

                        override fun onDismiss(unitId: Int) {
                            listener.onAdClose(parameter, false)
                        }

                        // Countdown ticks are ignored.
                        override fun onAdTick(l: Long) {

                        }

                        override fun onAdClicked() {
                            listener.onAdClick(parameter)
                        }

                    })
                }
        }
        // The SDK loads the splash and then shows it inside parent in a single call.
        splashHandler?.loadAndShow(parent)

    }

    /**
     * hasAd turns true only on load success and false on every failure, show or close, so after
     * each display an interstitial must be preloaded again before onHasAd reports it.
     */
    inner class TJInterstitialListener(private val adParameter: AdParameter) : InterstitialListener {

        var hasAd = false

        override fun onInterstitialLoadSuccess() {
            hasAd = true
            listener.onAdLoad(adParameter)
        }

        override fun onInterstitialLoadFail(errorMsg: String?) {
            hasAd = false
            listener.onAdLoadFail(adParameter, errorMsg)
        }

        override fun onInterstitialShowSuccess() {
            hasAd = false
            listener.onAdShow(adParameter)
        }

        override fun onInterstitialShowFail(errorMsg: String?) {
            hasAd = false
            listener.onAdShowFail(adParameter, errorMsg)
        }

        override fun onInterstitialClosed() {
            hasAd = false
            listener.onAdClose(adParameter, false)
        }

        override fun onInterstitialAdClick() {
            listener.onAdClick(adParameter)
        }
    }

    /**
     * isLoad follows the load callbacks and drives onHasAd for banners; impressions map to
     * onAdShow, while leave-app and full-screen callbacks are ignored.
     */
    inner class TJBannerAdListener(private val adParameter: AdParameter) : BannerAdListener {
        var isLoad = false

        override fun onLoadSuccessed() {
            isLoad = true
            listener.onAdLoad(adParameter)
        }

        override fun onLoadFailed(errorMsg: String?) {
            isLoad = false
            listener.onAdLoadFail(adParameter, errorMsg)
        }

        override fun onLogImpression() {
            listener.onAdShow(adParameter)
        }

        override fun onClick() {
            listener.onAdClick(adParameter)
        }

        override fun onLeaveApp() {
        }

        override fun showFullScreen() {
        }

        override fun closeFullScreen() {
        }

        override fun onCloseBanner() {
            listener.onAdClose(adParameter, false)
        }
    }

    /**
     * Load success is reported from onLoadSuccess, while onVideoLoadSuccess does nothing;
     * readiness is queried from the handler's isReady, so no flag is kept here.
     */
    inner class TJRewardVideoListener(private val adParameter: AdParameter) :
        RewardVideoListener {

        override fun onVideoLoadSuccess(placementId: String?, unitId: String?) {

        }

        override fun onVideoLoadFail(errorMsg: String?) {
            listener.onAdLoadFail(adParameter, errorMsg)
        }

        override fun onAdShow() {
            listener.onAdShow(adParameter)
        }

        override fun onShowFail(errorMsg: String?) {
            listener.onAdShowFail(adParameter, errorMsg)
        }

        override fun onVideoAdClicked(p0: String?, p1: String?) {
            listener.onAdClick(adParameter)
        }

        override fun onVideoComplete(p0: String?, p1: String?) {
        }

        override fun onAdClose(isReward: Boolean, p1: String?, p2: Float) {
            // isReward is forwarded as the reward flag for this close.
            listener.onAdClose(adParameter, isReward)
        }

        override fun onLoadSuccess(p0: String?, p1: String?) {
            listener.onAdLoad(adParameter)
        }

        override fun onEndcardShow(p0: String?, p1: String?) {
        }
    }

    /**
     * Same mapping as the reward video listener; the reward flag comes from onAdClose, and
     * onAdCloseWithIVReward is ignored.
     */
    inner class TJInterstitialVideoListener(private val adParameter: AdParameter) :
        InterstitialVideoListener {

        override fun onVideoLoadSuccess(placementId: String?, unitId: String?) {

        }

        override fun onVideoLoadFail(errorMsg: String?) {
            listener.onAdLoadFail(adParameter, errorMsg)
        }

        override fun onAdShow() {
            listener.onAdShow(adParameter)
        }

        override fun onAdClose(isReward: Boolean) {
            // isReward is forwarded as the reward flag for this close.
            listener.onAdClose(adParameter, isReward)
        }

        override fun onShowFail(errorMsg: String?) {
            listener.onAdShowFail(adParameter, errorMsg)
        }

        override fun onVideoAdClicked(p0: String?, p1: String?) {
            listener.onAdClick(adParameter)
        }

        override fun onVideoComplete(p0: String?, p1: String?) {
        }

        override fun onLoadSuccess(p0: String?, p1: String?) {
            listener.onAdLoad(adParameter)
        }

        override fun onEndcardShow(p0: String?, p1: String?) {

        }

        override fun onAdCloseWithIVReward(p0: Boolean, p1: Int) {

        }
    }
}
