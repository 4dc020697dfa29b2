/*
 * Loads each ad platform's handler and starts its SDK by reflection, using the class name that
 * AdConfig holds for the group. The companion object is shared by all handlers: createHandler
 * builds an instance through a no-argument constructor, and initApplication calls the class's
 * static init(Application) and reports the outcome to initListener. Each handler instance then
 * follows one screen: onCreate stores the Activity, onDestroy clears it, and the other callbacks
 * are empty hooks that a platform overrides.
 */
package com.selvinor.adeasy.base.handler

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import com.selvinor.adeasy.base.imp.PlatformHandlerImp
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.listener.ADHandlerListener
import com.selvinor.adeasy.base.listener.ADInitListener
import com.selvinor.adeasy.base.listener.BaseAdHandlerListener
import com.selvinor.adeasy.base.utils.ADEasyLogUtil

/**
 * Base of each platform's handler in lib/. AdHandler.createHandler wraps it in a DefAdHandler, which
 * hands it the screen's lifecycle.
 */
abstract class BaseAdHandler : PlatformHandlerImp {

    companion object {

        val adConfig: AdConfig = AdConfig.adConfig

        /**
         * Told of each platform's init. It does nothing until ADEasy.setInitListener sets one.
         */
        var initListener: ADInitListener = object : ADInitListener {
            override fun onInitSuccess(group: String) {}

            override fun onInitFail(group: String, msg: String) {}
        }

        /**
         * A new handler of the class the group's config names, or null when the group has no
         * config or the class is absent.
         */
        fun createHandler(group: String): BaseAdHandler? {
            // A missing config returns null here, before any reflection is tried.
            val className = adConfig.getAppConfig(group)?.getClassName() ?: return null
            return try {
                // The class needs an accessible no-argument constructor. A missing class, a
                // failing constructor, or a class that isn't a BaseAdHandler (a
                // ClassCastException) all land in the catch below.
                Class.forName(className).getDeclaredConstructor().newInstance() as BaseAdHandler
            } catch (e: Exception) {
                ADEasyLogUtil.exception(e)
                null
            }
        }

        /**
         * Starts the group's SDK through its handler's static init(Application).
         */
        fun initApplication(group: String, context: Application) {
            val className = adConfig.getAppConfig(group)?.getClassName() ?: return
            try {
                // invoke with a null receiver works only when init is static. Exceptions thrown
                // inside init arrive wrapped in an InvocationTargetException.
                Class.forName(className).getMethod("init", Application::class.java).invoke(null, context)
                ADEasyLogUtil.i("[initApplication]:$group")
                initListener.onInit(group, true, null)
            } catch (e: Exception) {
                // cause unwraps that wrapper, so the log and the listener see the SDK's own error.
                // A NoSuchMethodException or ClassNotFoundException has no cause, so e itself is
                // reported.
                val cause = e.cause ?: e
                ADEasyLogUtil.e("[initApplication]:$group:$cause")
                initListener.onInit(group, false, cause.toString())
            }
        }
    }

    /**
     * The screen between onCreate and onDestroy.
     */
    var activity: Activity? = null
        /**
         * Only onCreate and onDestroy can set it, so a subclass that overrides them without
         * calling super leaves it stale or null.
         */
        private set

    /**
     * Reading it, or listener, before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var adListener: BaseAdHandlerListener

    val listener: BaseAdHandlerListener
        get() = adListener

    /**
     * A fresh wrap-content LayoutParams on every read, so a caller may change the one it gets
     * without touching later banners.
     */
    val bannerViewParameter: ViewGroup.LayoutParams
        get() = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    open fun onInitActivity(activity: Activity) {}

    open fun onCreate(activity: Activity, listener: ADHandlerListener) {
        this.activity = activity
    }

    abstract fun onCreateBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter)

    open fun onResume(activity: Activity) {}

    open fun onPause(activity: Activity) {}

    open fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

    open fun onDestroy(activity: Activity) {
        this.activity = null
    }
}
