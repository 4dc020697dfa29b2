/*
 * Gives chainable setters over the five control sections of an AdConfig: base, splash, banner,
 * video and interstitial. Each property getter wraps the matching section of adCtrlConfig in a new
 * inner manager. Each setter writes one field of that section and returns the same manager, so
 * calls chain, as in splashCtrlManager.setSwitch(true).setMaxWaitTime(3000). No setter checks its
 * argument, and every value is stored as given.
 */
package com.selvinor.adeasy.manager

import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.info.ctrl.BannerCtrl
import com.selvinor.adeasy.base.info.ctrl.BaseCtrl
import com.selvinor.adeasy.base.info.ctrl.InsCtrl
import com.selvinor.adeasy.base.info.ctrl.SplashCtrl
import com.selvinor.adeasy.base.info.ctrl.VideoCtrl

/**
 * config 管理类
 */
class ConfigManager(private val adCtrlConfig: AdConfig) {

    /**
     * A new manager is created on every read and keeps no state besides the section, so separate
     * reads each write to whatever adCtrlConfig.baseCtrl returns at that time.
     */
    val baseCtrlManager: BaseCtrlManager
        get() = BaseCtrlManager(adCtrlConfig.baseCtrl)

    val splashCtrlManager: SplashCtrlManager
        get() = SplashCtrlManager(adCtrlConfig.splashCtrl)

    val bannerCtrlManager: BannerCtrlManager
        get() = BannerCtrlManager(adCtrlConfig.bannerCtrl)

    val videoCtrlManager: VideoCtrlManager
        get() = VideoCtrlManager(adCtrlConfig.videoCtrl)

    val insCtrlManager: InsCtrlManager
        get() = InsCtrlManager(adCtrlConfig.insCtrl)

    /**
     * This is an inner class, so each instance also keeps a reference to the ConfigManager that
     * made it.
     */
    inner class BaseCtrlManager(private val ctrl: BaseCtrl) {

        /**
         * 广告最大错误次数
         */
        fun setMaxErrorNum(num: Int): BaseCtrlManager {
            // Stored without bounds checks, so zero or negative numbers are written as given.
            ctrl.maxErrorNum = num
            return this
        }

        /**
         * 是否合并插屏广告
         */
        fun setIsMergeInterstitial(value: Boolean): BaseCtrlManager {
            ctrl.isMergeInterstitial = value
            return this
        }

    }

    inner class SplashCtrlManager(private val ctrl: SplashCtrl) {

        /**
         * 开屏最大等待时间
         */
        fun setMaxWaitTime(time: Long): SplashCtrlManager {
            // This is a Long, unlike the Int counts and interval elsewhere; the unit is left to
            // whatever reads maxWaitTime.
            ctrl.maxWaitTime = time
            return this
        }

        /**
         * 是否开启开屏广告，true表示开启，false表示关闭
         */
        fun setSwitch(value: Boolean): SplashCtrlManager {
            ctrl.switch = value
            return this
        }
    }

    inner class BannerCtrlManager(private val ctrl: BannerCtrl) {

        /**
         * Banner 广告最大填充次数
         */
        fun setMaxFill(maxFill: Int): BannerCtrlManager {
            ctrl.maxFill = maxFill
            return this
        }

        /**
         * 是否开启Banner广告，true表示开启，false表示关闭
         */
        fun setSwitch(value: Boolean): BannerCtrlManager {
            ctrl.switch = value
            return this
        }
    }

    inner class VideoCtrlManager(private val ctrl: VideoCtrl) {

        /**
         * 视频广告最大填充次数
         */
        fun setMaxFill(maxFill: Int): VideoCtrlManager {
            ctrl.maxFill = maxFill
            return this
        }

        /**
         * 是否开启视频广告，true表示开启，false表示关闭
         */
        fun setSwitch(value: Boolean): VideoCtrlManager {
            ctrl.switch = value
            return this
        }
    }

    inner class InsCtrlManager(private val ctrl: InsCtrl) {

        /**
         * 插屏广告偏移量
         */
        fun setOffset(offset: Int): InsCtrlManager {
            ctrl.offset = offset
            return this
        }

        /**
         * 插屏广告间隔时间
         */
        fun setIntervalTime(time: Int): InsCtrlManager {
            // The interval is written to the section's intTime field.
            ctrl.intTime = time
            return this
        }

        /**
         * 插屏广告最大填充次数
         */
        fun setMaxFill(maxFill: Int): InsCtrlManager {
            ctrl.maxFill = maxFill
            return this
        }

        /**
         * 插屏广告是否自动显示
         */
        fun setAutoShow(value: Boolean): InsCtrlManager {
            // This only stores the flag; any showing is left to code that reads autoShow.
            ctrl.autoShow = value
            return this
        }

        /**
         * 是否开启插屏广告，true表示开启，false表示关闭
         */
        fun setSwitch(value: Boolean): InsCtrlManager {
            ctrl.switch = value
            return this
        }
    }
}
