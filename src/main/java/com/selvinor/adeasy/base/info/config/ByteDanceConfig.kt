/*
 * Configures ByteDance ad slots with an app id through chainable addParameter calls and names the
 * ByteDance handler class.
 */
package com.selvinor.adeasy.base.info.config

import com.selvinor.adeasy.base.info.config.base.PlatformConfig

class ByteDanceConfig : PlatformConfig() {

    var appId = ""

    fun addParameter(code: String, type: String) : ByteDanceConfig {
        addInnerParameter(code, type)
        return this
    }

    override fun getClassName(): String {
        return "com.selvinor.adeasy.lib.bytedance.ByteDanceHandler"
    }

}
