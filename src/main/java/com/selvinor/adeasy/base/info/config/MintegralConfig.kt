/*
 * Configures Mintegral ad slots with an app id and key; each slot carries its unit id as an extra
 * parameter under PARAMETER_UNIT_ID.
 */
package com.selvinor.adeasy.base.info.config

import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.info.config.base.PlatformConfig

class MintegralConfig : PlatformConfig() {

    var appId = ""
    var appKey = ""

    fun addParameter(code: String, unitId: String, type: String) : MintegralConfig {
        // Built by hand rather than with addInnerParameter, so the unit id can be attached
        // alongside code and type.
        val parameter = AdParameter().apply {
            this.code = code
            this.type = type
            this.setParameter(PARAMETER_UNIT_ID, unitId)
        }
        addParameter(parameter)
        return this
    }

    override fun getClassName(): String {
        return "com.selvinor.adeasy.lib.mintegral.MintegralHandler"
    }

    companion object {
        var PARAMETER_UNIT_ID = "unit_id"
            private set
    }

}
