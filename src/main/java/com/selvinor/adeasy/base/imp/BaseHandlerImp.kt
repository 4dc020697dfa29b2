/*
 * Declares the activity-facing ad contract. An implementer first receives the activity and is
 * initialised with an ADHandlerListener. It then loads, checks and shows ads by type string, and
 * creates, shows or hides a banner inside a caller-supplied ViewGroup. It also receives activity
 * lifecycle, result and permission callbacks.
 */
package com.selvinor.adeasy.base.imp

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.listener.ADHandlerListener

interface BaseHandlerImp {

    /**
     * 初始化 Activity
     */
    fun onInitActivity(activity: Activity)

    /**
     * 初始化广告平台
     */
    fun onCreate(activity: Activity, listener: ADHandlerListener)

    /**
     * Takes any number of type strings, so one call can request several ad types.
     */
    fun loadAd(activity: Activity, vararg types: String)

    fun hasAd(type: String): Boolean

    fun showAd(activity: Activity, type: String): Boolean

    fun showBanner(activity: Activity): Boolean

    /**
     * 创建或者展示 banner 广告
     */
    fun onCreateBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter)

    fun hideBanner(activity: Activity)

    /**
     * Defaults to false, so implementers without splash support report that no splash was shown.
     */
    fun showSplash(activity: Activity, parent: ViewGroup): Boolean {
        return false
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?){}

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray){}

    fun onResume(activity: Activity){}

    fun onPause(activity: Activity){}

    fun onDestroy(activity: Activity)
}
