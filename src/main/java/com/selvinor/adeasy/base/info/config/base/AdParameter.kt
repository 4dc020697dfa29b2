/*
 * Describes one ad entry: a code, a type (default "video"), a weight, and an optional string map
 * created on the first setParameter call.
 */
package com.selvinor.adeasy.base.info.config.base

class AdParameter {

    var name: String? = null
    var type: String = "video"
    var code: String = ""
    var parameter: MutableMap<String, String>? = null
    var weight: Int = 1

    fun getParameter(key: String, def: String?): String? {
        val p = parameter
        // def is returned only when there is no map or the map is empty; once the map has entries,
        // a missing key yields null, not def.
        if (p == null || p.isEmpty()) {
            return def
        }
        return p[key]
    }

    fun setParameter(key: String, value: String) {
        if (parameter == null) {
            parameter = LinkedHashMap()
        }
        parameter!![key] = value
    }

}
