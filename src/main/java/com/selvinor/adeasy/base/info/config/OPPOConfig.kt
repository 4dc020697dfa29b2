/*
 * Configures OPPO ad slots with an app id through chainable addParameter calls and names the OPPO
 * handler class.
 */
package com.selvinor.adeasy.base.info.config

import com.selvinor.adeasy.base.info.config.base.PlatformConfig

class OPPOConfig : PlatformConfig() {

    var appId = ""

    fun addParameter(code: String, type: String) : OPPOConfig {
        addInnerParameter(code, type)
        return this
    }

    override fun getClassName(): String {
        return "com.selvinor.adeasy.lib.oppo.OPPOHandler"
    }

    companion object {
        /**
         * Key name for an app description parameter; it can be set only inside this companion
         * object.
         */
        var PARAMETER_APP_DESC = "appDesc"
            private set
    }

}
