/*
 * Configures Baidu ad slots with an app id through chainable addParameter calls and names the
 * Baidu handler class.
 */
package com.selvinor.adeasy.base.info.config

import com.selvinor.adeasy.base.info.config.base.PlatformConfig

class BaiduConfig : PlatformConfig(){

    var appId =""

    fun addParameter(code: String, type: String) : BaiduConfig {
        addInnerParameter(code, type)
        return this
    }

    override fun getClassName(): String {
        return "com.selvinor.adeasy.lib.baidu.BaiduHandler"
    }

}
