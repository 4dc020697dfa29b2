/*
 * Holds one ad platform's settings: an app id, an optional channel and the ad entries inherited
 * from PlatformConfig. It also keeps a static table that maps channel names to channel number
 * strings.
 */
package com.selvinor.adeasy.base.info.config

import com.selvinor.adeasy.base.info.config.base.PlatformConfig

class YomobConfig : PlatformConfig() {


    var appId: String = ""
    /**
     * This is nullable, unlike appId, because createYomob in AdConfig stores its channel argument
     * as it is, including null.
     */
    var channel: String? = ""


    override fun getClassName(): String {
        return "com.soulgame.sgsdk.tgsdklib.TGSDK"
    }

    /**
     * Returns YomobConfig so chained calls keep the subclass type; nothing is added while this
     * config's weight is zero or less.
     */
    fun addParameter(code: String, type: String): YomobConfig {
        addInnerParameter(code, type)
        return this
    }

    companion object {
        @JvmField
        val ChannelNum: Map<String, String> = mapOf(
            "Ali" to "10037",
            "AppChina" to "10021",
            "BaiDu" to "10041",
            "Cool" to "10054",
            "Google" to "10035",
            "HuaWei" to "10029",
            "MI" to "10009",
            "360" to "10010",
            "PP" to "10003",
            "QQ" to "10040",
            "TapTap" to "10053",
            "WanDouJia" to "10037",
            "ZS91" to "10004"
        )

        /**
         * Returns null for an unknown name; the lookup is case-sensitive, so "mi" does not match
         * "MI".
         */
        fun getChannelNum(channel: String): String? {
            return if (ChannelNum.containsKey(channel)) ChannelNum[channel] else null
        }
    }
}
