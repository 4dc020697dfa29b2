/*
 * Keeps all ad settings in one shared instance held by the companion: per-platform configs in an
 * ordered map keyed by group string, next to the control objects and user options. Companion
 * factories build each platform config and set its group, but they do not store it. Callers must
 * pass the result to putAppConfig under that same group before the typed accessors can find it.
 * PlatformConfig.parameterValues reads baseCtrl from the shared instance, so that control changes
 * how entries are filtered.
 */
package com.selvinor.adeasy.base.info.config.base

import com.selvinor.adeasy.base.info.UserOpt
import com.selvinor.adeasy.base.info.config.AdmobConfig
import com.selvinor.adeasy.base.info.config.BaiduConfig
import com.selvinor.adeasy.base.info.config.ByteDanceConfig
import com.selvinor.adeasy.base.info.config.FacebookConfig
import com.selvinor.adeasy.base.info.config.GDTConfig
import com.selvinor.adeasy.base.info.config.MIConfig
import com.selvinor.adeasy.base.info.config.MintegralConfig
import com.selvinor.adeasy.base.info.config.MintegralGpConfig
import com.selvinor.adeasy.base.info.config.OPPOConfig
import com.selvinor.adeasy.base.info.config.UnityConfig
import com.selvinor.adeasy.base.info.config.VIVOConfig
import com.selvinor.adeasy.base.info.config.VungleConfig
import com.selvinor.adeasy.base.info.config.YomobConfig
import com.selvinor.adeasy.base.info.ctrl.BannerCtrl
import com.selvinor.adeasy.base.info.ctrl.BaseCtrl
import com.selvinor.adeasy.base.info.ctrl.InsCtrl
import com.selvinor.adeasy.base.info.ctrl.SplashCtrl
import com.selvinor.adeasy.base.info.ctrl.VideoCtrl

class AdConfig {

    var isDebug: Boolean = false
    /**
     * LinkedHashMap keeps insertion order, so allAppConfig visits platforms in the order they were
     * first put; putting an existing group again replaces its config without moving it.
     */
    val adAppConfigMap: MutableMap<String, PlatformConfig> = LinkedHashMap()

    var insCtrl = InsCtrl()
    var videoCtrl = VideoCtrl()
    var bannerCtrl = BannerCtrl()
    var splashCtrl = SplashCtrl()
    var baseCtrl = BaseCtrl()
    var userOpt = UserOpt()

    /**
     * The callback should not add or remove map entries, since changing a LinkedHashMap while
     * iterating its values can throw ConcurrentModificationException.
     */
    fun allAppConfig(function: (platformConfig: PlatformConfig) -> Unit) {
        for (value in adAppConfigMap.values) {
            function(value)
        }
    }

    fun getAppConfig(group: String): PlatformConfig? {
        // Gives the same result as adAppConfigMap[group]: null when the group was never put.
        return if (adAppConfigMap.containsKey(group)) adAppConfigMap[group] else null
    }

    fun putAppConfig(group: String, appConfig: PlatformConfig) {
        // The key is not checked against appConfig.group; a config stored under any other key is
        // invisible to the typed accessors, which read fixed keys.
        adAppConfigMap[group] = appConfig
    }

    fun toVungleConfig(): VungleConfig {
        // Each typed accessor casts the entry at a fixed key to a non-null type, so a missing
        // entry or one of another class throws instead of returning null.
        return adAppConfigMap["vungle"] as VungleConfig
    }

    fun toBaiduConfig(): BaiduConfig {
        return adAppConfigMap["baidu"] as BaiduConfig
    }

    fun toByteDanceConfig(): ByteDanceConfig {
        return adAppConfigMap["byteDance"] as ByteDanceConfig
    }

    fun toFacebookConfig(): FacebookConfig {
        return adAppConfigMap["facebook"] as FacebookConfig
    }

    fun toGDTConfig(): GDTConfig {
        return adAppConfigMap["gdt"] as GDTConfig
    }

    fun toMIConfig(): MIConfig {
        return adAppConfigMap["mi"] as MIConfig
    }

    fun toMintegralConfig(): MintegralConfig {
        return adAppConfigMap["mintegral"] as MintegralConfig
    }

    fun toMintegralGpConfig(): MintegralGpConfig {
        return adAppConfigMap["mintegral_gp"] as MintegralGpConfig
    }

    /**
     * The key is "adMob" with a capital M, which matches the group that createAdmob sets.
     */
    fun toMobConfig(): AdmobConfig {
        return adAppConfigMap["adMob"] as AdmobConfig
    }

    fun toOPPOConfig(): OPPOConfig {
        return adAppConfigMap["oppo"] as OPPOConfig
    }

    fun toUnityConfig(): UnityConfig {
        return adAppConfigMap["unity"] as UnityConfig
    }

    fun toVIVOConfig(): VIVOConfig {
        return adAppConfigMap["vivo"] as VIVOConfig
    }

    fun toYomobConfig(): YomobConfig {
        return adAppConfigMap["yomob"] as YomobConfig
    }


    companion object {
        /**
         * This single instance is created when the companion is first used, and PlatformConfig
         * reads it directly.
         */
        @JvmStatic
        val adConfig = AdConfig()

        @JvmStatic
        fun createAdmob(): AdmobConfig {
            val admobConfig = AdmobConfig()
            // Each factory sets group to the key its accessor reads; for example, createYomob sets
            // "yomob" and toYomobConfig reads adAppConfigMap["yomob"], so
            // putAppConfig(config.group, config) links them.
            admobConfig.group = "adMob"
            return admobConfig
        }

        @JvmStatic
        fun createBaidu(appId: String): BaiduConfig {
            val baiduConfig = BaiduConfig()
            baiduConfig.appId = appId
            baiduConfig.group = "baidu"
            return baiduConfig
        }

        @JvmStatic
        fun createByteDance(appId: String): ByteDanceConfig {
            val byteDanceConfig = ByteDanceConfig()
            byteDanceConfig.appId = appId
            byteDanceConfig.group = "byteDance"
            return byteDanceConfig
        }

        @JvmStatic
        fun createFacebook(): FacebookConfig {
            val facebookConfig = FacebookConfig()
            facebookConfig.group = "facebook"
            return facebookConfig
        }

        @JvmStatic
        fun createGDT(appId: String, channelId: Int): GDTConfig {
            val gdtConfig = GDTConfig()
            gdtConfig.appId = appId
            // channelId is an Int, while the other factories take string ids.
            gdtConfig.channelId = channelId
            gdtConfig.group = "gdt"
            return gdtConfig
        }

        @JvmStatic
        fun createMI(appId: String): MIConfig {
            val mIConfig = MIConfig()
            mIConfig.appId = appId
            mIConfig.group = "mi"
            return mIConfig
        }

        @JvmStatic
        fun createMintegral(
            appId: String,
            appKey: String
        ): MintegralConfig {
            val mintegralConfig = MintegralConfig()
            mintegralConfig.appId = appId
            mintegralConfig.appKey = appKey
            mintegralConfig.group = "mintegral"
            return mintegralConfig
        }

        @JvmStatic
        fun createMintegralGp(
            appId: String,
            appKey: String
        ): MintegralGpConfig {
            val mintegralGpConfig = MintegralGpConfig()
            mintegralGpConfig.appId = appId
            mintegralGpConfig.appKey = appKey
            mintegralGpConfig.group = "mintegral_gp"
            return mintegralGpConfig
        }

        @JvmStatic
        fun createOPPO(appId: String): OPPOConfig {
            val oppoConfig = OPPOConfig()
            oppoConfig.appId = appId
            oppoConfig.group = "oppo"
            return oppoConfig
        }

        @JvmStatic
        fun createUnity(appId: String): UnityConfig {
            val unityConfig = UnityConfig()
            unityConfig.appId = appId
            unityConfig.group = "unity"
            return unityConfig
        }

        @JvmStatic
        fun createVIVO(mediaID: String): VIVOConfig {
            val vivoConfig = VIVOConfig()
            // This platform takes a media id rather than an app id.
            vivoConfig.mediaID = mediaID
            vivoConfig.group = "vivo"
            return vivoConfig
        }

        @JvmStatic
        fun createVungle(appId: String): VungleConfig {
            val vungleConfig = VungleConfig()
            vungleConfig.appId = appId
            vungleConfig.group = "vungle"
            return vungleConfig
        }

        @JvmStatic
        fun createYomob(appId: String, channel: String?): YomobConfig {
            val yomobConfig = YomobConfig()
            yomobConfig.appId = appId
            // The channel name is stored unchanged and is not turned into a number through
            // YomobConfig.getChannelNum here.
            yomobConfig.channel = channel
            yomobConfig.group = "yomob"
            return yomobConfig
        }
    }
}
