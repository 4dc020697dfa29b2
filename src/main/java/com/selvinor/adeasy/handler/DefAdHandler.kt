/*
 * Wraps a BaseAdHandler so it can be used where an AdHandler is expected, forwarding each callback
 * to baseHandler. The lifecycle callbacks (init, create, pause, resume, destroy and permission
 * results) and onShowSplash call the AdHandler implementation first and then the wrapped handler.
 * Banner, load, show and has-ad calls go only to the wrapped handler, so baseHandler does all of
 * that ad work with the same activity and parameters.
 */
package com.selvinor.adeasy.handler

import android.app.Activity
import android.view.ViewGroup
import com.selvinor.adeasy.base.handler.BaseAdHandler
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.info.config.base.PlatformConfig
import com.selvinor.adeasy.base.listener.ADHandlerListener

class DefAdHandler(val baseHandler: BaseAdHandler, activity: Activity) : AdHandler(activity) {

    /**
     * The getter reads baseHandler.config on every access instead of storing it, so it reflects
     * whatever config baseHandler holds at that moment.
     */
    override val config: PlatformConfig get() {
        return baseHandler.config
    }

    override fun onInitActivity(activity: Activity) {
        super.onInitActivity(activity)
        // In each lifecycle override the parent runs before baseHandler receives the same
        // activity.
        baseHandler.onInitActivity(activity)
    }

    override fun onCreate(activity: Activity, listener: ADHandlerListener) {
        super.onCreate(activity, listener)
        baseHandler.onCreate(activity, listener)
    }

    override fun onCreateBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
        // There is no super call here, so AdHandler's own banner creation is skipped and only
        // baseHandler builds the banner inside parent.
        baseHandler.onCreateBanner(activity, parent, parameter)
    }

    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        baseHandler.onDestroy(activity)
    }

    override fun onHasAd(parameter: AdParameter): Boolean {
        return baseHandler.onHasAd(parameter)
    }

    override fun onHideBanner() {
        baseHandler.onHideBanner()
    }

    override fun onLoadAd(activity: Activity, parameter: AdParameter) {
        baseHandler.onLoadAd(activity, parameter)
    }

    override fun onPause(activity: Activity) {
        super.onPause(activity)
        baseHandler.onPause(activity)
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
        baseHandler.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        baseHandler.onResume(activity)
    }

    override fun onShowAd(activity: Activity, parameter: AdParameter) {
        baseHandler.onShowAd(activity, parameter)
    }

    override fun onShowBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
        baseHandler.onShowBanner(activity, parent, parameter)
    }

    override fun onShowSplash(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
        // Unlike onShowAd and onShowBanner, splash display also runs the parent implementation
        // before delegating.
        super.onShowSplash(activity, parent, parameter)
        baseHandler.onShowSplash(activity, parent, parameter)
    }
}
