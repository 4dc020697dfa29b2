/*
 * Two mutable settings with defaults: switch true and maxFill 2.
 */
package com.selvinor.adeasy.base.info.ctrl

class VideoCtrl {

    /**
     * 一键控制广告开关
     */
    var switch: Boolean = true

    /**
     * 激励 - 最大填充
     */
    var maxFill: Int = 2


}
