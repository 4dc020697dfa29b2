package com.selvinor.adeasy.base.info.ctrl

class InsCtrl {

    /**
     * 一键控制广告开关
     */
    var switch: Boolean = true

    /**
     * 插屏 - 自动展示
     */
    var autoShow: Boolean = false

    /**
     * 插屏 - 展示间隙
     */
    var intTime: Int = 1000 * 60

    /**
     * 插屏 - 偏移次数
     */
    var offset: Int = 0

    /**
     * 插屏 - 最大填充
     */
    var maxFill: Int = 2


}
