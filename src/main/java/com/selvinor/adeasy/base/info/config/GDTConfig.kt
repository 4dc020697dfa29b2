/*
 * Configures GDT ad slots with an app id, a channel id and interstitial video duration bounds, and
 * maps channel names to channel numbers.
 */
package com.selvinor.adeasy.base.info.config

import com.selvinor.adeasy.base.info.config.base.PlatformConfig

class GDTConfig : PlatformConfig() {

    var appId =""
    var channelId = 0    //流量主的渠道
    var insMinVideoDuration = 15 //插页视频最短的时长
    var insMaxVideoDuration = 30 //插页视频最长的时长

    fun addParameter(code: String, type: String) : GDTConfig {
        addInnerParameter(code, type)
        return this
    }

    override fun getClassName(): String {
        return "com.selvinor.adeasy.lib.gdt.GDTHandler"
    }

    companion object {

        /**
         * Keys are exact, case-sensitive strings; a name not listed here gets 999 from
         * getChannelNum.
         */
        private val ChannelNum = mapOf(
                "AppChina" to 10021,
                "BaiDu" to 1,
                "TouTiao" to 2,
                "gdt" to 3,
                "SouGou" to 4,
                "OPPO" to 6,
                "VIVO" to 7,
                "HuaWei" to 8,
                "QQ" to 9,
                "MI" to 10,
                "JinLi" to 11,
                "MeiZu" to 13
        )

        @JvmStatic
        fun getChannelNum(channel: String): Int {
            // Both the containsKey check and the elvis operator fall back to 999, so for example
            // "BaiDu" yields 1 while "baidu" yields 999.
            return if (ChannelNum.containsKey(channel))
                ChannelNum[channel] ?: 999
            else
                999
        }
    }
}
