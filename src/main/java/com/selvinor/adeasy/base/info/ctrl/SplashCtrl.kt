/*
 * Two mutable settings with defaults: switch true and maxWaitTime 3000.
 */
package com.selvinor.adeasy.base.info.ctrl

class SplashCtrl {

    /**
     * 一键控制广告开关
     */
    var switch: Boolean = true

    /**
     * 启动页最大等待时间
     */
    var maxWaitTime: Long = 3000

}
