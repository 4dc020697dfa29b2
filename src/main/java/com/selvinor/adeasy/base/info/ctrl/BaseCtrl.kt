/*
 * Mutable settings with defaults: maxErrorNum 2 and isMergeInterstitial true.
 */
package com.selvinor.adeasy.base.info.ctrl

class BaseCtrl {

    /**
     * 广告最大失败次数
     */
    var maxErrorNum: Int = 2

    /**
     * 是否合并插屏广告
     */
    var isMergeInterstitial: Boolean = true


}
