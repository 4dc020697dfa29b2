/*
 * Declares the per-platform contract: each handler exposes its PlatformConfig and gets an
 * AdParameter to load, check or show a content ad, to show a banner, and to show a splash.
 */
package com.selvinor.adeasy.base.imp

import android.app.Activity
import android.view.ViewGroup
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.info.config.base.PlatformConfig

interface PlatformHandlerImp {

    /**
     * Defaults to the config's group, so the tag follows the config's platform.
     */
    val tag: String get() {
        return config.group
    }

    /**
     * 广告配置信息
     */
    val config: PlatformConfig

    fun onLoadAd(activity: Activity, parameter: AdParameter)

    fun onHasAd(parameter: AdParameter): Boolean

    /**
     * 内容广告展示
     */
    fun onShowAd(activity: Activity, parameter: AdParameter)

    /**
     * Banner 广告展示
     */
    fun onShowBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter)

    fun onHideBanner()

    /**
     * Empty by default, so platforms without splash support need not override it.
     */
    fun onShowSplash(activity: Activity, parent: ViewGroup, parameter: AdParameter) {

    }

}
