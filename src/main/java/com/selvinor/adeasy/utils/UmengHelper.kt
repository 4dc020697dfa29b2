/*
 * Wraps the Umeng analytics SDK in static calls that do nothing until init has run once. init
 * configures UMConfigure and sets the shared isInit flag. Every other method checks that flag
 * first and returns silently while it is false, so events, timing calls and error reports sent
 * before init are dropped, not queued. Events that carry a parameter map go to ABTest instead of
 * MobclickAgent when the ABTest class is present at runtime, and all other calls go to
 * MobclickAgent.
 */
package com.selvinor.adeasy.utils

import android.content.Context

import com.selvinor.ab.test.ABTest
import com.selvinor.adeasy.base.utils.ADEasyLog
import com.selvinor.adeasy.base.utils.ADEasyTools
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class UmengHelper {

    companion object {

        const val TAG = "umeng"

        private val log = ADEasyLog.create(ADEasyLog.TYPE_TOOLS_UMENG)

        /**
         * Set only by init and never reset; it is the guard checked by every other method.
         */
        private var isInit = false

        /**
         * Worked out once, when the companion object loads, by checking whether the ABTest class
         * can be found, so the routing of map events stays fixed for the whole process.
         */
        private var abTestSwitch = ADEasyTools.containsClass("com.selvinor.ab.test.ABTest")

        /**
         * 提供 UMENG 的初始化方法
         */
        @JvmStatic
        fun init(
            context: Context,
            umengId: String,
            channel: String,
            deviceType: Int,
            pushSecret: String?
        ) {
            UMConfigure.init(context, umengId, channel, deviceType, pushSecret)
            log.logInfo("[%s]:init:%s".format(TAG, umengId))
            // The flag is set only after UMConfigure.init returns; if that call throws, isInit
            // stays false and later calls remain no-ops.
            isInit = true
        }

        /**
         * 提供 UMENG 的 onEvent 方法
         *
         * 示例：UmengHelper.onEvent(Context, "login");
         */
        @JvmStatic
        fun onEvent(context: Context, eventId: String) {
            if (!isInit) {
                return
            }
            // Unlike the map overload, this one reports through MobclickAgent even when ABTest is
            // present.
            MobclickAgent.onEvent(context, eventId)
            log.logInfo("[%s]:onEvent:%s".format(TAG, eventId))
        }

        /**
         * 提供 UMENG 的 onEvent 方法，存在 ABTest 时交由 ABTest 上报
         *
         * 示例：UmengHelper.onEvent(Context, "login", hashMapOf("key" to "value"));
         */
        @JvmStatic
        fun onEvent(context: Context, eventId: String, map: Map<String, String>) {
            if (!isInit) {
                return
            }
            // Example: with ABTest on the classpath, onEvent(ctx, "login", map) reaches
            // ABTest.getInstance().event and MobclickAgent never sees it; the log line below is
            // written in both cases.
            if (abTestSwitch) {
                ABTest.getInstance().event(eventId, map)
            } else {
                MobclickAgent.onEvent(context, eventId, map)
            }
            log.logInfo("[%s]:onEvent:%s\n%s".format(TAG, eventId, map))
        }

        /**
         * 调用 UMENG 的 onKillProcess 方法。
         *
         * @param context 传入当前 context
         */
        @JvmStatic
        fun onKillProcess(context: Context) {
            if (!isInit) {
                return
            }
            MobclickAgent.onKillProcess(context)
        }

        /**
         * onPause 方法统计时长
         */
        @JvmStatic
        fun onPause(context: Context) {
            if (!isInit) {
                return
            }
            MobclickAgent.onPause(context)
        }

        /**
         * onResume 方法统计时长
         */
        @JvmStatic
        fun onResume(context: Context) {
            if (!isInit) {
                return
            }
            MobclickAgent.onResume(context)
        }

        /**
         * 传递error
         */
        @JvmStatic
        fun reportError(context: Context, e: Throwable) {
            if (!isInit) {
                return
            }
            MobclickAgent.reportError(context, e)
            log.logInfo("[%s]:%s".format(TAG, "reportError"))
        }

        /**
         * 传递error
         */
        @JvmStatic
        fun reportError(context: Context, error: String) {
            if (!isInit) {
                return
            }
            MobclickAgent.reportError(context, error)
            log.logInfo("[%s]:%s".format(TAG, "reportError"))
        }
    }

}
