/*
 * Connects the GDT ad SDK to BaseAdHandler by keeping ad objects keyed by AdParameter.code and
 * passing SDK callbacks on to the inherited listener. onCreate builds one RewardVideoAD for each
 * "video" parameter and one UnifiedInterstitialAD for each "ins" or "ins_video" parameter, and
 * stores each ad's listener in a parallel map under the same code. onLoadAd, onHasAd and onShowAd
 * pick the ad by type and code, while banners and splashes are built on demand by onCreateBanner
 * and onShowSplash. The isAdLoad flags on the inner listeners are what onHasAd reads. init must
 * run with the Application first, because onHasAd returns false until the SDK manager reports that
 * it is initialized.
 */
package com.selvinor.adeasy.lib.gdt

import android.app.Activity
import android.app.Application
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.managers.GDTADManager
import com.qq.e.comm.managers.setting.GlobalSetting
import com.qq.e.comm.util.AdError
import com.selvinor.adeasy.base.handler.BaseAdHandler
import com.selvinor.adeasy.base.info.config.GDTConfig
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.info.config.base.PlatformConfig
import com.selvinor.adeasy.base.listener.ADHandlerListener

class GDTHandler : BaseAdHandler() {


    companion object {
        /**
         * Built from adConfig on first access and then reused, so changes to adConfig after that
         * first read do not reach this handler.
         */
        private val config: GDTConfig by lazy {
            adConfig.toGDTConfig()
        }

        fun getGDTConfig(): GDTConfig {
            return config
        }

        @JvmStatic
        fun init(app: Application) {
            GDTADManager.getInstance().initWith(app, getGDTConfig().appId)
            // A channelId of zero or below falls back to 999: a channelId of 0 gives 999, and a
            // channelId of 5 gives 5.
            GlobalSetting.setChannel(if (getGDTConfig().channelId > 0) getGDTConfig().channelId else 999)
        }
    }


    private var bannerView: UnifiedBannerView? = null
    /**
     * Assigned only in onCreateBanner, so onHasAd checks isInitialized before reading it.
     */
    private lateinit var bannerListener: TJUnifiedBannerListener
    /**
     * Each ad map has a partner listener map under the same code. onCreate fills both maps
     * together and onDestroy clears them together. A duplicate code keeps only the last parameter
     * in both maps.
     */
    private val rewardVideoAds = mutableMapOf<String, RewardVideoAD>()
    private val rewardVideoListeners = mutableMapOf<String, TJRewardVideoADListener>()
    private val interstitialAds = mutableMapOf<String, UnifiedInterstitialAD>()
    private val interstitialListeners = mutableMapOf<String, TJInterstitialADListener>()

    /**
     * Returns the companion's shared config, so every handler instance reads the same values.
     */
    override val config: PlatformConfig get() {
        return getGDTConfig();
    }

    override fun onInitActivity(activity: Activity) {

    }

    override fun onCreate(activity: Activity, listener: ADHandlerListener) {
        super.onCreate(activity, listener)

        getGDTConfig().parameterValues("video").forEach { parameter ->
            val listener = TJRewardVideoADListener(parameter)
            val videoAD = RewardVideoAD(activity, parameter.code, listener)
            rewardVideoAds[parameter.code] = videoAD
            rewardVideoListeners[parameter.code] = listener
        }
        // "ins" and "ins_video" share one map. The parameter type decides later whether
        // loadAD/show or loadFullScreenAD/showFullScreenAD is called on the same object.
        getGDTConfig().parameterValues("ins", "ins_video").forEach { parameter ->
            val listener = TJInterstitialADListener(parameter)
            val interAd = UnifiedInterstitialAD(activity, parameter.code, listener)
            interAd.setVideoPlayPolicy(VideoOption.VideoPlayPolicy.AUTO)
            // The minimum and maximum video durations come straight from the GDT config.
            interAd.setMaxVideoDuration(getGDTConfig().insMaxVideoDuration)
            interAd.setMinVideoDuration(getGDTConfig().insMinVideoDuration)
            interAd.setVideoOption(
                VideoOption.Builder()
                    .setAutoPlayMuted(true)
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS).build()
            )
            interstitialAds[parameter.code] = interAd
            interstitialListeners[parameter.code] = listener
        }
    }

    override fun onLoadAd(activity: Activity, parameter: AdParameter) {
        // "banner" does nothing here because onCreateBanner already starts the banner load. A code
        // that onCreate never registered is skipped through the safe call.
        when (parameter.type) {
            "banner" -> {

            }
            "video" -> {
                rewardVideoAds[parameter.code]?.loadAD()
            }
            "ins" -> {
                interstitialAds[parameter.code]?.loadAD()
            }
            "ins_video" -> {
                interstitialAds[parameter.code]?.loadFullScreenAD()
            }
        }
    }

    override fun onHasAd(parameter: AdParameter): Boolean {
        if (!GDTADManager.getInstance().isInitialized) {
            return false
        }
        when (parameter.type) {
            "banner" -> {
                // With no banner created yet, this branch falls through to the final false.
                if (this::bannerListener.isInitialized) {
                    return bannerListener.isAdLoad
                }
            }
            "video" -> {
                val videoAD = rewardVideoAds[parameter.code]
                val listener = rewardVideoListeners[parameter.code]
                if (listener != null && videoAD != null && listener.isAdLoad) {
                    // The ad counts as ready only if it has not been shown and elapsedRealtime is
                    // more than 1000 below expireTimestamp. With expireTimestamp 50000, a clock of
                    // 48500 returns true, but a clock of 49200 reloads the ad. In that case the
                    // query itself starts the refresh and still reports false.
                    if (!videoAD.hasShown() && SystemClock.elapsedRealtime() < (videoAD.expireTimestamp - 1000)) { //广告展示检查1秒，缓存断言超时
                        return true
                    } else {
                        videoAD.loadAD()
                    }
                }
            }
            "ins" -> {
                val ad = interstitialAds[parameter.code]
                val adListener = interstitialListeners[parameter.code]
                if (ad != null && adListener != null) {
                    return adListener.isAdLoad
                }
            }
            "ins_video" -> {
                // An interstitial that loaded with a non-video pattern still has isAdLoad true,
                // but the "ins_video" type reports false for it.
                val ad = interstitialAds[parameter.code]
                val adListener = interstitialListeners[parameter.code]
                // pattern type 2 is the video ad pattern
                if (ad != null && adListener != null && ad.adPatternType == 2) {
                    return adListener.isAdLoad
                }
            }
            "splash" -> {
                // Splash always reports available because onShowSplash fetches a fresh ad on every
                // call.
                return true
            }
        }
        return false
    }

    /**
     * Interstitials are destroyed before their map is cleared, but reward ads are only removed
     * from their maps. Setting bannerView to null turns later onShowBanner and onHideBanner calls
     * into no-ops.
     */
    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        rewardVideoAds.clear()
        rewardVideoListeners.clear()
        interstitialAds.forEach {
            it.value.destroy()
        }
        interstitialAds.clear()
        interstitialListeners.clear()
        bannerView?.destroy()
        bannerView = null
    }

    override fun onShowAd(activity: Activity, parameter: AdParameter) {
        when (parameter.type) {
            "banner" -> {

            }
            "video" -> {
                rewardVideoAds[parameter.code]?.showAD()
            }
            "ins" -> {
                interstitialAds[parameter.code]?.show(activity)
            }
            "ins_video" -> {
                interstitialAds[parameter.code]?.showFullScreenAD(activity)
            }
        }
    }

    override fun onShowBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
        bannerView?.let {
            // bannerView must have no parent when this runs, because ViewGroup.addView throws for
            // a view that already has one.
            parent.addView(it, bannerViewParameter)
            it.visibility = View.VISIBLE
        }
    }

    override fun onHideBanner() {
        // The banner is only hidden. It stays attached to its parent and keeps its SDK state.
        bannerView?.visibility = View.GONE
    }

    override fun onCreateBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
        // The listener is replaced before the view is rebuilt, so onHasAd reports false for
        // banners until the new view's onADReceive fires. The view is built with the handler's
        // activity field, not the activity argument.
        bannerListener = TJUnifiedBannerListener(parameter)
        bannerView?.destroy()
        bannerView = UnifiedBannerView(this.activity, parameter.code, bannerListener)
        bannerView?.loadAD()

    }

    override fun onShowSplash(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
        val splashAD = SplashAD(
            activity,
            parameter.code,
            MySplashADListener(parameter),
            3000
        )
        // The SDK fetches the splash and renders it into parent. Results arrive through
        // MySplashADListener.
        splashAD.fetchAndShowIn(parent)
    }

    inner class TJInterstitialADListener(private val parameter: AdParameter) : UnifiedInterstitialADListener {
        /**
         * Set on receive and cleared on open or no-fill, so a shown interstitial is not offered
         * again until another load succeeds.
         */
        var isAdLoad = false

        override fun onADReceive() {
            isAdLoad = true
            this@GDTHandler.listener.onAdLoad(parameter)
        }

        override fun onVideoCached() {

        }

        override fun onNoAD(error: AdError?) {
            isAdLoad = false
            // When error is null, the forwarded message is null too.
            this@GDTHandler.listener.onAdError(parameter, error?.errorMsg)
        }

        override fun onADOpened() {
            isAdLoad = false
            this@GDTHandler.listener.onAdShow(parameter)
        }

        override fun onADExposure() {

        }

        override fun onADClicked() {
            this@GDTHandler.listener.onAdClick(parameter)
        }

        override fun onADLeftApplication() {

        }

        override fun onADClosed() {
            // Interstitial closes always report false for completion.
            this@GDTHandler.listener.onAdClose(parameter, false)
        }

    }

    inner class TJUnifiedInterstitialMediaListener(private val parameter: AdParameter) : UnifiedInterstitialMediaListener {

        /**
         * Set by onVideoComplete, passed to onAdClose on page close, then reset so the next
         * playback starts from false.
         */
        private var videoCompleted = false

        override fun onVideoInit() {

        }

        override fun onVideoError(error: AdError?) {
            // Video playback errors go to the same onAdError path as load failures.
            this@GDTHandler.listener.onAdError(parameter, error?.errorMsg)
        }

        override fun onVideoLoading() {
            // onVideoLoading reports a load to the outer listener before the video is ready.
            this@GDTHandler.listener.onAdLoad(parameter)
        }

        override fun onVideoReady(p0: Long) {
        }

        override fun onVideoStart() {

        }

        override fun onVideoPause() {

        }

        override fun onVideoComplete() {
            videoCompleted = true
        }

        override fun onVideoPageOpen() {
            this@GDTHandler.listener.onAdShow(parameter)
        }

        override fun onVideoPageClose() {
            this@GDTHandler.listener.onAdClose(parameter, videoCompleted)
            videoCompleted = false
        }

    }

    inner class TJUnifiedBannerListener(private val parameter: AdParameter) : UnifiedBannerADListener {

        var isAdLoad = false

        override fun onADReceive() {
            isAdLoad = true
            this@GDTHandler.listener.onAdLoad(parameter)
        }

        override fun onNoAD(error: AdError?) {
            isAdLoad = false
            // The code is appended to the message. A null error produces "msg:null,code:null".
            this@GDTHandler.listener.onAdError(parameter, "msg:${error?.errorMsg},code:${error?.errorCode}")
        }

        override fun onADExposure() {
        }

        override fun onADClosed() {
            this@GDTHandler.listener.onAdClose(parameter, false)
        }

        override fun onADClicked() {
            this@GDTHandler.listener.onAdClick(parameter)
        }

        override fun onADLeftApplication() {

        }

        override fun onADOpenOverlay() {
            this@GDTHandler.listener.onAdShow(parameter)
        }

        override fun onADCloseOverlay() {

        }

    }

    inner class MySplashADListener(private val parameter: AdParameter) : SplashADListener {

        override fun onNoAD(error: AdError?) {
            // A splash with no fill is reported as a failed load and then as a close, so callers
            // waiting for the splash to close still move on.
            this@GDTHandler.listener.onAdLoadFail(parameter, error?.errorMsg)
            this@GDTHandler.listener.onAdClose(parameter, false)
        }

        override fun onADTick(p0: Long) {

        }

        override fun onADExposure() {

        }

        override fun onADPresent() {
            this@GDTHandler.listener.onAdShow(parameter)
        }

        override fun onADClicked() {
            this@GDTHandler.listener.onAdClick(parameter)
        }

        override fun onADLoaded(p0: Long) {
            this@GDTHandler.listener.onAdLoad(parameter)
        }

        override fun onADDismissed() {
            this@GDTHandler.listener.onAdClose(parameter, false)
        }

    }

    inner class TJRewardVideoADListener(private val parameter: AdParameter) : RewardVideoADListener {

        /**
         * Read by onHasAd together with hasShown and expireTimestamp. It is cleared on show, so a
         * shown video needs a new onADLoad before it counts again.
         */
        var isAdLoad = false

        /**
         * Reset in onADShow. Either onReward or onVideoComplete sets it, so a video that plays to
         * the end reports true on close even if onReward never fires.
         */
        private var rewarded = false

        override fun onADLoad() {
            isAdLoad = true
            this@GDTHandler.listener.onAdLoad(parameter)
        }

        override fun onADShow() {
            isAdLoad = false
            rewarded = false
            this@GDTHandler.listener.onAdShow(parameter)
        }

        override fun onADExpose() {
        }

        override fun onReward() {
            rewarded = true
        }

        override fun onADClick() {
            this@GDTHandler.listener.onAdClick(parameter)
        }

        override fun onVideoComplete() {
            rewarded = true
        }

        override fun onADClose() {
            this@GDTHandler.listener.onAdClose(parameter, rewarded)
        }

        override fun onVideoCached() {

        }

        override fun onError(error: AdError?) {
            // No isAdLoad change here, so a load error leaves the previous flag value as it was.
            this@GDTHandler.listener.onAdError(parameter, error?.errorMsg)
        }

    }

}
