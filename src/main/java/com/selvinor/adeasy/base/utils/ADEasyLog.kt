/*
 * Builds and filters tagged log lines, then hands them to ADEasyLogUtil. Each instance carries one
 * category code. A list and a detail level in the companion are shared by every instance. A line
 * is written only when the instance's code is in that list. The level decides how much ADInfo
 * detail is added. ADEasyLogUtil applies its own debug switch afterwards, so both checks must pass
 * before anything appears.
 */
package com.selvinor.adeasy.base.utils

import com.google.gson.Gson
import com.selvinor.adeasy.base.info.ADInfo

/**
 * The type is printed as the leading "[type]" of every line and is checked against typeArray on
 * each call.
 */
class ADEasyLog(private val type: Int) {

    companion object {

        const val TYPE_SYS_TASK_CONSOLE = 100
        const val TYPE_SYS_AD_ASSIGN = 101
        const val TYPE_ADEASY_ACTIVITY_LIFE = 0
        const val TYPE_ADEASY_CALL_METHOD = 1
        const val TYPE_ADEASY_CALL_BACK = 2
        const val TYPE_ADEASY_REPEATED = 3
        const val TYPE_ADEASY_DETAILED_STEPS = 4

        const val TYPE_HANDLER_BASE = 200
        const val TYPE_HANDLER_ADMOB = 201
        const val TYPE_HANDLER_FACEBOOK = 202
        const val TYPE_HANDLER_BYTE_DANCE = 210
        const val TYPE_HANDLER_GDT = 203
        const val TYPE_HANDLER_MI = 204
        const val TYPE_HANDLER_OPPO = 205
        const val TYPE_HANDLER_YOMOB = 206
        const val TYPE_HANDLER_UNITY = 207
        const val TYPE_HANDLER_VIVO = 208
        const val TYPE_HANDLER_VUNGLE = 209

        const val TYPE_TOOLS_UMENG = 301

        const val TYPE_PRIVATE_USER_ID = 1001

        const val DETAIL_LEVEL_0 = 0
        const val DETAIL_LEVEL_1 = 1
        const val DETAIL_LEVEL_2 = 2

        /**
         * Despite the "filter" naming, the listed codes are the ones allowed through. By default
         * only 0, 1 and 2 are listed, so, for example, TYPE_HANDLER_ADMOB (201) is silent until it
         * is added.
         */
        private var typeArray: MutableList<Int> = mutableListOf(
            TYPE_ADEASY_ACTIVITY_LIFE,
            TYPE_ADEASY_CALL_METHOD,
            TYPE_ADEASY_CALL_BACK,
        )

        /**
         * The default is 1, which adds group and type but no JSON.
         */
        private var level = DETAIL_LEVEL_1

        fun create(type: Int): ADEasyLog {
            return ADEasyLog(type)
        }

        /**
         * Appends only the codes not already present, so the list can only grow here.
         */
        @JvmStatic
        fun addFilterType(vararg types: Int) {
            types.forEach {
                if (!typeArray.contains(it)) {
                    typeArray.add(it)
                }
            }
        }

        /**
         * @param level {@see DETAIL_LEVEL}
         */
        @JvmStatic
        fun setDetailLevel(level: Int) {
            ADEasyLog.level = level
        }

        /**
         * 设置需要过滤的
         */
        @JvmStatic
        fun setFilterType(vararg types: Int) {
            // An empty call returns early and leaves the current list untouched.
            if (types.isNotEmpty()) {
                typeArray.clear()
                for (i in types) {
                    typeArray.add(i)
                }
            }
        }

    }

    /**
     * Does not consult typeArray. Example at level 0 with result "ok": "[1][Main]:[load]:ok". At
     * level 1 with an adInfo, ":[group][type]" is inserted after the method. Only at exactly level
     * 2 is a newline plus the Gson JSON of adInfo appended as well. Levels above 2 get group and
     * type but no JSON.
     */
    fun getLogStr(activityTag: String, method: String, adInfo: ADInfo? = null, result: Any? = null): String {
        var log = "[${type}][$activityTag]:[$method]"
        if (level >= DETAIL_LEVEL_1 && adInfo != null) {
            log += ":[${adInfo.group}][${adInfo.type}]"
            if (level == DETAIL_LEVEL_2) {
                log += "\n${Gson().toJson(adInfo)}"
            }
        }

        if (result != null) {
            log += ":${result}"
        }
        return log
    }


    fun logError(activityTag: String, method: String, adInfo: ADInfo? = null, result: Any? = null) {
        if (typeArray.contains(type)) {
            ADEasyLogUtil.e(getLogStr(activityTag, method, adInfo, result))
        }
    }

    fun logInfo(activityTag: String, method: String, adInfo: ADInfo? = null, msg: Any? = null) {
        if (typeArray.contains(type)) {
            ADEasyLogUtil.i(getLogStr(activityTag, method, adInfo, msg))
        }
    }

    fun logWarning(activityTag: String, method: String, adInfo: ADInfo? = null, msg: Any? = null) {
        if (typeArray.contains(type)) {
            ADEasyLogUtil.w(getLogStr(activityTag, method, adInfo, msg))
        }
    }

    /**
     * These short forms prefix only the type code, giving for example "[1]msg", and ignore the
     * detail level.
     */
    fun logError(msg: String) {
        if (typeArray.contains(type)) {
            ADEasyLogUtil.e("[${type}]${msg}")
        }
    }

    fun logInfo(msg: String) {
        if (typeArray.contains(type)) {
            ADEasyLogUtil.i("[${type}]${msg}")
        }
    }

    fun logWarning(msg: String) {
        if (typeArray.contains(type)) {
            ADEasyLogUtil.w("[${type}]${msg}")
        }
    }


}
