package com.selvinor.adeasy.base.info.ctrl

/**
 * Banner settings; every field is a mutable default that callers may override.
 */
class BannerCtrl {

    /**
     * 一键控制广告开关
     */
    var switch: Boolean = true

    /**
     * 横幅 - 自动展示
     */
    var autoShow: Boolean = false

    /**
     * 横幅 - 最大填充
     */
    var maxFill: Int = 2

    /**
     * 横幅 - 刷新时间
     */
    var refreshTime: Int = 60

}
