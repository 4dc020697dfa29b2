/*
 * Adapts the ByteDance ad SDK to BaseAdHandler, loading and showing banner, splash, interstitial
 * ("ins"), reward video ("video") and full-screen video ("ins_video") ads selected by AdParameter
 * type and code. The companion init configures the SDK with the Application, and onCreate then
 * creates the TTAdNative that onLoadAd and onShowBanner request through. Interstitial and both
 * video types are fetched ahead by onLoadAd into per-type maps keyed by placement code, checked by
 * onHasAd and taken out by onShowAd, while banner and splash are requested only when shown. Inner
 * listener classes keep the AdParameter and turn each SDK callback into a call on the shared
 * listener, and onDestroy detaches and drops whatever is still cached.
 */
package com.selvinor.adeasy.lib.bytedance

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.selvinor.adeasy.base.handler.BaseAdHandler
import com.selvinor.adeasy.base.info.config.ByteDanceConfig
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.info.config.base.PlatformConfig
import com.selvinor.adeasy.base.listener.ADHandlerListener
import com.selvinor.adeasy.base.utils.ADEasyTools

class ByteDanceHandler : BaseAdHandler() {

  companion object {

    /**
     * Converted once on first access and then shared by init and the config getter, so both see
     * the same ByteDanceConfig instance.
     */
    private val lazyConfig: Lazy<ByteDanceConfig> = lazy {
      adConfig.toByteDanceConfig()
    }

    /**
     * Reading lazyConfig.value here forces the conversion. The other builder values are passed
     * through unchanged from the literals and adConfig.
     */
    @JvmStatic
    fun init(app: Application) {
      val config = TTAdConfig.Builder()
          .appId(lazyConfig.value.appId)
          .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
          .appName(ADEasyTools.getAppName(app))
          .titleBarTheme(0)
          .allowShowNotify(true) //是否允许sdk展示通知栏提示
          .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
          .debug(adConfig.isDebug) //调试模式下可以通过日志排查问题
          .directDownloadNetworkType(4, 5, 3)
          .supportMultiProcess(true) //是否支持多进程
          .build()
      //初始化sdk, 最好在application的oncreate中初始化
      TTAdSdk.init(app, config)
    }

  }

  override val config: PlatformConfig get() {
    return lazyConfig.value
  }

  private var adNative: TTAdNative? = null
  private var bannerAd: TTNativeExpressAd? = null
  private var splashParent: ViewGroup? = null
  private var bannerParent: ViewGroup? = null

  private val interactionAds = mutableMapOf<String, TTNativeExpressAd>()
  private val rewardVideoAds = mutableMapOf<String, TTRewardVideoAd>()
  private val fullScreenVideoAds = mutableMapOf<String, TTFullScreenVideoAd>()

  /**
   * The TTAdNative is bound to this activity and used by every later load except splash, which
   * creates its own.
   */
  override fun onCreate(activity: Activity, listener: ADHandlerListener) {
    super.onCreate(activity, listener)
    adNative = TTAdSdk.getAdManager().createAdNative(activity)
  }

  /**
   * Only records the container. The banner view is added later, when its render succeeds in
   * TJTTInteractionAdListener.
   */
  override fun onCreateBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
    bannerParent = parent
  }

  /**
   * Listeners are set to null before the maps are cleared because each listener is an inner class
   * holding this handler. Interstitials and the banner are also destroyed, while the two video
   * kinds are only detached.
   */
  override fun onDestroy(activity: Activity) {
    super.onDestroy(activity)
    bannerAd?.run {
      destroy()
    }
    bannerAd = null
    interactionAds.forEach {
      it.value.setExpressInteractionListener(null)
      it.value.destroy()
    }
    interactionAds.clear()

    rewardVideoAds.forEach {
      it.value.setRewardAdInteractionListener(null)
    }
    rewardVideoAds.clear()

    fullScreenVideoAds.forEach {
      it.value.setFullScreenVideoAdInteractionListener(null)
    }
    fullScreenVideoAds.clear()

    adNative = null
  }

  /**
   * Banner and splash report true without checking anything, since they are fetched at show time.
   * The other kinds are available only while a loaded ad sits in their map. An unknown type
   * returns false.
   */
  override fun onHasAd(parameter: AdParameter): Boolean {
    return when (parameter.type) {
      "banner" -> true
      "splash" -> true
      "ins" -> interactionAds.containsKey(parameter.code)
      "video" -> rewardVideoAds.containsKey(parameter.code)
      "ins_video" -> fullScreenVideoAds.containsKey(parameter.code)
      else -> false
    }
  }

  override fun onHideBanner() {
    bannerAd?.run {
      destroy()
    }
    bannerAd = null
  }

  /**
   * Asks the SDK to request any permissions it still lacks for this activity.
   */
  override fun onInitActivity(activity: Activity) {
    TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)
  }

  /**
   * Only the three preloaded kinds are handled here. Banner, splash and unknown types fall into
   * the empty else branch. The results arrive in the matching TJ*Listener, which stores the ad
   * under parameter.code.
   */
  override fun onLoadAd(activity: Activity, parameter: AdParameter) {
    when (parameter.type) {
      "video" -> {
        // Orientation follows the activity's current configuration. Landscape maps to HORIZONTAL,
        // and portrait or any other value maps to VERTICAL. The image size is the screen in
        // pixels.
        val adSlot = AdSlot.Builder()
            .setCodeId(parameter.code)
            .setSupportDeepLink(true)
            //期望个性化模板广告的大小
            .setExpressViewAcceptedSize(500f, 500f)
            .setUserID("user") //用户id
            .setAdCount(1) //请求广告数量
            .setOrientation(if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) TTAdConstant.HORIZONTAL else TTAdConstant.VERTICAL)
            .setImageAcceptedSize(ADEasyTools.getScreenWidth(activity), ADEasyTools.getScreenHeight(activity))
            .build()
        //请求广告
        adNative?.loadRewardVideoAd(adSlot, TJRewardVideoAdListener(parameter))
      }
      "ins" -> {
        // The template view is asked to fill the whole screen, measured in dp, while the image
        // size uses pixels.
        val adSlot = AdSlot.Builder()
            .setCodeId(parameter.code)
            .setSupportDeepLink(true)
            .setAdCount(1) //请求广告数量
            .setExpressViewAcceptedSize(ADEasyTools.getScreenXDp(activity), ADEasyTools.getScreenYDp(activity)) //期望模板广告view的size
            .setImageAcceptedSize(ADEasyTools.getScreenWidth(activity), ADEasyTools.getScreenHeight(activity))
            .build()
        //将AdSlot 对象传入 loadInteractionExpressAd 方法中
        adNative?.loadInteractionExpressAd(adSlot, TJInteractionAdListener(parameter))
      }
      "ins_video" -> {
        val adSlot = AdSlot.Builder()
            .setCodeId(parameter.code)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(ADEasyTools.getScreenWidth(activity), ADEasyTools.getScreenHeight(activity))
            .setOrientation(if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) TTAdConstant.HORIZONTAL else TTAdConstant.VERTICAL)
            .setExpressViewAcceptedSize(500f, 500f) //期望个性化模板广告的大小
            .build()
        //将AdSlot 对象传入loadFullScreenVideoAd 方法中
        adNative?.loadFullScreenVideoAd(adSlot, TJFullScreenVideoAdListener(parameter))
      }
      else -> {
      }
    }
  }

  /**
   * Each cached ad is shown at most once: after show it is removed, so onHasAd turns false until
   * onLoadAd fetches another for that code. A missing code returns without any callback.
   */
  override fun onShowAd(activity: Activity, parameter: AdParameter) {
    when (parameter.type) {
      "video" -> {
        if (!rewardVideoAds.containsKey(parameter.code)) {
          return
        }
        rewardVideoAds[parameter.code]?.run {
          showRewardVideoAd(activity)
        }
        rewardVideoAds.remove(parameter.code)
      }
      "ins" -> {
        if (!interactionAds.containsKey(parameter.code)) {
          return
        }
        interactionAds[parameter.code]?.run {
          showInteractionExpressAd(activity)
        }
        interactionAds.remove(parameter.code)
      }
      "ins_video" -> {
        if (!fullScreenVideoAds.containsKey(parameter.code)) {
          return
        }
        fullScreenVideoAds[parameter.code]?.run {
          showFullScreenVideoAd(activity)
        }
        fullScreenVideoAds.remove(parameter.code)
      }
    }
  }

  /**
   * Destroys any current banner first, so only one TTNativeExpressAd is ever held in bannerAd. The
   * width is the screen width in dp and the height is passed as 0f.
   */
  override fun onShowBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
    onHideBanner()

    val adSlot = AdSlot.Builder()
        .setCodeId(parameter.code)
        .setSupportDeepLink(true)
        .setAdCount(1) //请求广告数量
        .setExpressViewAcceptedSize(ADEasyTools.getScreenXDp(parent.context), 0f)
        .setImageAcceptedSize(640, 320)
        .build()
    //请求广告
    adNative?.loadBannerExpressAd(adSlot, TJBannerAdListener(parameter))
  }

  /**
   * Stores the container for SplashAdListener and loads through a fresh TTAdNative rather than the
   * adNative field. The image size is the container's current width and height in pixels.
   */
  override fun onShowSplash(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
    splashParent = parent
    TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(
        //设置广告位ID
        AdSlot.Builder().setCodeId(parameter.code)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(parent.width, parent.height)
            .build(),
        SplashAdListener(parameter)
    )
  }

  /**
   * Handles the banner request: the first returned ad becomes bannerAd, and its render result goes
   * to TJTTInteractionAdListener, which places the view in bannerParent.
   */
  inner class TJBannerAdListener(val parameter: AdParameter) : TTAdNative.NativeExpressAdListener {

    /**
     * The failure text is built by concatenation, so code 3 with a null msg gives
     * "code=3,msg=null".
     */
    override fun onError(code: Int, msg: String?) {
      listener.onAdLoadFail(parameter, "code=" + code + ",msg=" + msg)
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
      // A null or empty list returns without reporting either a load or a failure.
      if (ads == null || ads.isEmpty()) {
        return
      }
      bannerAd = ads.first()
      bannerAd?.run {
        //设置轮播的时间间隔
        setSlideIntervalTime(adConfig.bannerCtrl.refreshTime)
        setExpressInteractionListener(TJTTInteractionAdListener(parameter))
        render()
      }
      listener.onAdLoad(parameter)
    }

  }

  /**
   * Handles the interstitial request. The ad is rendered right away but is stored for onShowAd
   * rather than attached to any view.
   */
  inner class TJInteractionAdListener(val parameter: AdParameter) : TTAdNative.NativeExpressAdListener {
    override fun onError(code: Int, msg: String?) {
      listener.onAdLoadFail(parameter, "code=" + code + ",msg=" + msg)
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
      if (ads == null || ads.isEmpty()) {
        return
      }
      val ad = ads.first()
      //设置广告互动监听回调
      ad.setExpressInteractionListener(TJTTInteractionAdListener(parameter))
      ad.render()
      // An unshown ad this one replaces is destroyed.
      interactionAds.put(parameter.code, ad)?.destroy()
      listener.onAdLoad(parameter)
    }

  }

  /**
   * Shared by banners and interstitials. Only the "banner" type places its rendered view, and a
   * render failure is ignored.
   */
  inner class TJTTInteractionAdListener(val parameter: AdParameter) : TTNativeExpressAd.AdInteractionListener {

    override fun onAdClicked(view: View?, type: Int) {
      listener.onAdClick(parameter)
    }

    override fun onAdShow(view: View?, type: Int) {
      listener.onAdShow(parameter)
    }

    override fun onRenderFail(view: View?, msg: String?, code: Int) {
    }

    /**
     * Replaces whatever bannerParent held with the new view. Nothing happens if onCreateBanner
     * never set a parent.
     */
    override fun onRenderSuccess(view: View, width: Float, height: Float) {
      when (parameter.type) {
        "banner" -> {
          bannerParent?.run {
            removeAllViews()
            addView(view)
          }
        }
      }
    }

    // 广告关闭时回调
    override fun onAdDismiss() {
      listener.onAdClose(parameter, false)
    }

  }

  /**
   * Stores the reward video under its code, replacing any earlier ad loaded for the same code, and
   * attaches the interaction listener before reporting the load.
   */
  inner class TJRewardVideoAdListener(val parameter: AdParameter) : TTAdNative.RewardVideoAdListener {
    override fun onError(code: Int, msg: String?) {
      listener.onAdLoadFail(parameter, "code=" + code + ",msg=" + msg)
    }

    override fun onRewardVideoAdLoad(rewardVideoAd: TTRewardVideoAd?) {
      if (rewardVideoAd == null) {
        return
      }
      rewardVideoAds[parameter.code] = rewardVideoAd
      rewardVideoAd.setRewardAdInteractionListener(TJTTRewardVideoAdListener(parameter))
      listener.onAdLoad(parameter)
    }

    override fun onRewardVideoCached() {
    }
  }

  /**
   * Tracks whether the reward was earned. onAdShow resets the flag, onVideoComplete sets it, and
   * onAdClose reports it. If the video is skipped, the flag stays false, so the close reports
   * false. The SDK's onRewardVerify result is not used.
   */
  inner class TJTTRewardVideoAdListener(val parameter: AdParameter) : TTRewardVideoAd.RewardAdInteractionListener {

    var rewarded = false

    override fun onAdClose() {
      listener.onAdClose(parameter, rewarded)
    }

    override fun onAdShow() {
      rewarded = false
      listener.onAdShow(parameter)
    }

    override fun onAdVideoBarClick() {
      listener.onAdClick(parameter)
    }

    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {
    }

    override fun onSkippedVideo() {
    }

    override fun onVideoComplete() {
      rewarded = true
    }

    /**
     * Playback errors are reported as an ad error with no message, not as a close.
     */
    override fun onVideoError() {
      listener.onAdError(parameter, null)
    }

  }

  /**
   * Same flow as TJRewardVideoAdListener, but the ad goes into fullScreenVideoAds.
   */
  inner class TJFullScreenVideoAdListener(val parameter: AdParameter) : TTAdNative.FullScreenVideoAdListener {

    override fun onError(code: Int, msg: String?) {
      listener.onAdLoadFail(parameter, "code=" + code + ",msg=" + msg)
    }

    override fun onFullScreenVideoAdLoad(fullscreenVideoAd: TTFullScreenVideoAd?) {
      if (fullscreenVideoAd == null) {
        return
      }
      fullScreenVideoAds[parameter.code] = fullscreenVideoAd
      //设置广告与用户交互的回调。
      fullscreenVideoAd.setFullScreenVideoAdInteractionListener(TJFullScreenVideoAdInteractionListener(parameter))
      listener.onAdLoad(parameter)
    }

    override fun onFullScreenVideoCached() {
    }
  }

  /**
   * Follows the same rewarded-flag rules as TJTTRewardVideoAdListener: only a completed video
   * makes the close report true.
   */
  inner class TJFullScreenVideoAdInteractionListener(val parameter: AdParameter) : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    var rewarded = false

    override fun onAdClose() {
      listener.onAdClose(parameter, rewarded)
    }

    override fun onAdShow() {
      rewarded = false
      listener.onAdShow(parameter)
    }

    override fun onAdVideoBarClick() {
      listener.onAdClick(parameter)
    }

    override fun onSkippedVideo() {
    }

    override fun onVideoComplete() {
      rewarded = true
    }

  }

  /**
   * Splash errors and timeouts are reported through onAdError, not onAdLoadFail, and use the
   * "code:3,msg:null" format.
   */
  inner class SplashAdListener(val parameter: AdParameter) : TTAdNative.SplashAdListener {

    override fun onError(code: Int, msg: String?) {
      listener.onAdError(parameter, "code:$code,msg:$msg")
    }

    override fun onSplashAdLoad(ad: TTSplashAd?) {
      // The load is reported before the checks below. The view is attached only when a parent was
      // recorded, the ad and its view are non-null, and the activity exists and is not finishing;
      // otherwise nothing is shown.
      listener.onAdLoad(parameter)
      if (splashParent != null && ad != null) {
        val splashView = ad.splashView
        val currentActivity = activity
        if (splashView != null && currentActivity != null && !currentActivity.isFinishing) {
          //把开屏广告的view添加到布局中
          splashParent?.run {
            removeAllViews()
          }
          splashParent?.run {
            addView(splashView)
          }
          ad.setSplashInteractionListener(AdInteractionListener(parameter))
        }
      }
    }

    override fun onTimeout() {
      listener.onAdError(parameter, "time out")
    }

  }

  /**
   * A skip closes with false and running until the countdown ends closes with true, so a caller
   * can tell whether the splash was watched through.
   */
  inner class AdInteractionListener(val parameter: AdParameter) : TTSplashAd.AdInteractionListener {

    override fun onAdClicked(view: View?, type: Int) {
      listener.onAdClick(parameter)
    }

    override fun onAdShow(view: View?, type: Int) {
      listener.onAdShow(parameter)
    }

    override fun onAdSkip() {
      listener.onAdClose(parameter, false)
    }

    override fun onAdTimeOver() {
      listener.onAdClose(parameter, true)
    }
  }
}
