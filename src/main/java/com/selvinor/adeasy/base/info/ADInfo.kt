/*
 * Describes one ad slot by name, id, platform code, display type and platform group, with string
 * constants for the known types and groups. toString serialises the slot to JSON with Gson.
 */
package com.selvinor.adeasy.base.info

import com.google.gson.Gson

class ADInfo {

    var name: String? = null    //这个广告位的名字
    var id: String? = null
    var code: String? = null    //这个广告位在第三方平台的id
    var type: String = TYPE_VIDEO   //这个广告位的类型
    var group: String = GROUP_MI  //这个广告位所属的公司

    /**
     * Transient, so Gson leaves this field out of the JSON that toString produces.
     */
    @Transient
    private val gson : Gson = Gson()

    override fun toString(): String {
        return gson.toJson(this)
    }

    companion object {

        //展示类型
        const val TYPE_BANNER = "banner"
        const val TYPE_VIDEO = "video"
        const val TYPE_INTERSTITIAL = "ins"
        const val TYPE_SPLASH = "splash"
        const val TYPE_INTERSTITIAL_VIDEO = "ins_video"

        //平台类型
        const val GROUP_MI = "mi"
        const val GROUP_UNITY = "unity"
        const val GROUP_ADMOB = "adMob"
        const val GROUP_GDT = "gdt"
        const val GROUP_FACEBOOK = "facebook"
        const val GROUP_BYTE_DANCE = "byteDance"
        const val GROUP_VUNGLE = "vungle"
        const val GROUP_VIVO = "vivo"
        const val GROUP_OPPO = "oppo"
        const val GROUP_BAIDU = "baidu"
        const val GROUP_MINTEGRAL = "mintegral"
        const val GROUP_MINTEGRAL_GP = "mintegral_gp"
        const val GROUP_YOMOB = "yomob"

        /**
         * Builds a new mutable list on each call, so a caller may change it without affecting
         * other callers; yomob comes second here, unlike the declaration order above.
         */
        @JvmStatic
        fun allGroup() = mutableListOf(GROUP_MI, GROUP_YOMOB, GROUP_UNITY, GROUP_ADMOB, GROUP_GDT, GROUP_FACEBOOK, GROUP_BYTE_DANCE, GROUP_VUNGLE, GROUP_VIVO, GROUP_OPPO, GROUP_BAIDU, GROUP_MINTEGRAL, GROUP_MINTEGRAL_GP)

    }

}
