/*
 * Declares the ad operations offered to callers: load ads by type names, check whether a banner,
 * video, interstitial or interstitial video is available, and show each of them. Show methods
 * return a Boolean, and their close callbacks default to no-ops, so callers may omit them.
 */
package com.selvinor.adeasy.imp

import android.view.ViewGroup
import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.listener.ADEasySplashListener

interface ADEasyADImp {

    /**
     * 加载广告
     */
    fun loadAd(vararg types: String)

    fun showBanner():Boolean

    fun hideBanner()

    fun hasBanner():Boolean

    fun hasVideo(): Boolean

    fun showVideo(onClose: (ADInfo, Boolean) -> Unit = { _, _ -> }): Boolean

    fun hasInterstitial(): Boolean

    fun showInterstitial(onClose: (ADInfo) -> Unit = {}): Boolean

    fun hasInterstitialVideo(): Boolean

    fun showInterstitialVideo(onClose: (ADInfo) -> Unit = {}): Boolean

    fun showSplash(viewGroup: ViewGroup, listener: ADEasySplashListener)

}
