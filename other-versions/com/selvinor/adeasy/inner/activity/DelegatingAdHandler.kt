/*
 * Wraps another BaseAdHandler so it can be used as an ActivityAdHandler bound to an activity, with
 * every ad call and the config served by the wrapped handler. The lifecycle callbacks and splash
 * showing first run the ActivityAdHandler's own version and then the wrapped handler's, so the
 * base handler's work for an event always comes before the delegate's. Banner, load, show and
 * has-ad calls skip the base class and go only to the delegate.
 */
package com.selvinor.adeasy.inner.activity

import android.app.Activity
import android.view.ViewGroup
import com.selvinor.adeasy.base.handler.BaseAdHandler
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.info.config.base.PlatformConfig
import com.selvinor.adeasy.base.listener.ADHandlerListener

class DelegatingAdHandler(private val handler: BaseAdHandler, activity: Activity) :
    ActivityAdHandler(activity) {
    /**
     * Read from the wrapped handler on every access, so this always matches whatever config that
     * handler holds.
     */
    override val config: PlatformConfig
        get() = handler.config

    override fun onCreate(activity: Activity, listener: ADHandlerListener) {
        super.onCreate(activity, listener)
        handler.onCreate(activity, listener)
    }

    /**
     * No super call here, so none of the ActivityAdHandler banner code runs for this wrapper.
     */
    override fun onCreateBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
        handler.onCreateBanner(activity, parent, parameter)
    }

    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        handler.onDestroy(activity)
    }

    override fun onHasAd(parameter: AdParameter): Boolean {
        return handler.onHasAd(parameter)
    }

    override fun onHideBanner() {
        handler.onHideBanner()
    }

    override fun onLoadAd(activity: Activity, parameter: AdParameter) {
        handler.onLoadAd(activity, parameter)
    }

    override fun onPause(activity: Activity) {
        super.onPause(activity)
        handler.onPause(activity)
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
        handler.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        handler.onResume(activity)
    }

    override fun onShowAd(activity: Activity, parameter: AdParameter) {
        handler.onShowAd(activity, parameter)
    }

    override fun onShowBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
        handler.onShowBanner(activity, parent, parameter)
    }

    override fun onShowSplash(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
        super.onShowSplash(activity, parent, parameter)
        handler.onShowSplash(activity, parent, parameter)
    }
}
