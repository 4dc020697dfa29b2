/*
 * Base class for one platform's settings: a group key, a weight, a class name to load and a list
 * of AdParameter entries. Entries come in through addInnerParameter or addParameter and are read
 * back by code or filtered by type; filtering consults the shared AdConfig instance.
 */
package com.selvinor.adeasy.base.info.config.base

abstract class PlatformConfig {

    companion object {
        var PARAMETER_ORIENTATION = "orientation"
            private set
    }

    /**
     * The default is "gdt"; every AdConfig factory overwrites it.
     */
    var group: String = "gdt"

    var weight: Int = 1

    protected val parameterList: MutableList<AdParameter> = mutableListOf()

    abstract fun getClassName(): String

    fun addInnerParameter(code: String, type: String): PlatformConfig {
        // The config's own weight gates new entries, so after initWeight(0) this adds nothing;
        // call initWeight after adding. Each added entry gets weight 1.
        if (weight > 0) {
            val adParameter = AdParameter()
            adParameter.code = code
            adParameter.type = type
            adParameter.weight = 1
            parameterList.add(adParameter)
        }
        return this
    }

    fun addParameter(adParameter: AdParameter): PlatformConfig {
        // Here the entry's weight decides, not the config's; duplicate codes are kept, and
        // findParameter returns the first match.
        if (adParameter.weight > 0)
            parameterList.add(adParameter)
        return this
    }

    fun findParameter(code: String?): AdParameter? {
        code ?: return null
        parameterList.forEach {
            if (it.code == code) {
                return it
            }
        }
        return null
    }

    fun initWeight(weight: Int): PlatformConfig {
        this.weight = weight
        return this
    }

    fun parameterValues(): MutableList<AdParameter> {
        // Returns the live list, so changes the caller makes also change this config.
        return parameterList;
    }

    /**
     * Returns a new list. When isMergeInterstitial is on, an "ins_video" entry also matches a
     * requested "ins"; for example, types ("ins", "ins_video") add that entry twice, once for each
     * matching type.
     */
    fun parameterValues(vararg types: String): MutableList<AdParameter> {
        val mergeInterstitial = AdConfig.adConfig.baseCtrl.isMergeInterstitial
        val list = mutableListOf<AdParameter>()
        for (adParameter in parameterList) {
            types.forEach {
                if (adParameter.type == it) {
                    list.add(adParameter)
                } else if (mergeInterstitial) {
                    if (adParameter.type == "ins_video" && it == "ins") {
                        list.add(adParameter)
                    }
                }
            }
        }
        return list;
    }
}
