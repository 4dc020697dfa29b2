/*
 * Holds an online ad configuration and turns it into objects filtered for the current device:
 * PlatformConfig objects for the platforms in ads, and OLParameter values from parameterMap. Every
 * restriction is a Ctrl, and check evaluates it against channel, country, brand and model lists,
 * the app version code and the Android SDK level. toADConfig walks ads in order and hands each
 * surviving platform to a callback, with only the placements whose own Ctrl passes. toParameterMap
 * keeps, for each key, the first candidate that passes. At every call site a null Ctrl counts as
 * passing.
 */
package com.selvinor.adeasy.info

import android.content.Context
import android.os.Build
import com.selvinor.adeasy.ADEasy
import com.selvinor.adeasy.base.info.UserOpt
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.info.config.base.PlatformConfig
import com.selvinor.adeasy.base.info.ctrl.BannerCtrl
import com.selvinor.adeasy.base.info.ctrl.BaseCtrl
import com.selvinor.adeasy.base.info.ctrl.InsCtrl
import com.selvinor.adeasy.base.info.ctrl.SplashCtrl
import com.selvinor.adeasy.base.info.ctrl.VideoCtrl
import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import java.util.Locale

class OLConfig {

    /**
     * When false, toADConfig returns false without reading adCtrl or ads.
     */
    var adSwitch = true
    var userOpt : UserOpt? = null
    /**
     * Global gate checked in toADConfig before any platform is built; null means no restriction.
     */
    var adCtrl : Ctrl?=null
    //平台配置
    var ads = arrayOf<ADPlatform>()
    //配置文件的参数
    val parameterMap = mutableMapOf<String,List<Parameter>>()

    //广告控制
    val insCtrl = InsCtrl()
    val videoCtrl = VideoCtrl()
    val bannerCtrl = BannerCtrl()
    val splashCtrl = SplashCtrl()
    val baseCtrl = BaseCtrl()


    /**
     * group selects the AdConfig factory in toAppConfig, and an unrecognised group yields no
     * config at all.
     */
    inner class ADPlatform{
        //平台标识
        var group = ""
        //平台权重
        var weight = 1
        //应用ID
        var appId = ""
        //应用密钥
        var appKey = ""
        //应用安全Token
        var appToken = ""
        //ctrl控制
        var ctrl :Ctrl?= null
        //代码位
        var placements = arrayOf<Placement>()

        // Copied into an AdParameter on its platform's config only when its own ctrl passes.
        inner class Placement{
            //代码位标识
            var name:String?=null
            //代码位ID
            var code = ""
            //代码位类型
            var type = "video"
            //代码位权重
            var weight = 1
            //差异参数
            var parameter : Map<String,String>? = null
            //ctrl控制
            var ctrl :Ctrl?= null
        }
    }

    inner class Parameter{
        //参数值
        var value : String?=null
        //ctrl控制
        var ctrl : Ctrl?=null

    }

    /**
     * Every whiteMap and blackMap entry must pass, so rules for different keys combine with AND,
     * while the strings within one key's array are alternatives.
     */
    inner class Ctrl{

        // 例:只在 渠道:ceshi,品牌:Xiaomi 白名单中,才能被展示出来
        // whiteMap["channel"] = arrayOf("ceshi")
        // whiteMap["brand"] = arrayOf("Xiaomi")
        val whiteMap = mutableMapOf<String,Array<String>>()
        //例:在 渠道:sogou 黑名单中的,不能被展示出来
        // blackMap["channel"] = arrayOf("sogou")
        val blackMap = mutableMapOf<String,Array<String>>()

        //appVer:[min,max],负值表示排除 [-min,-max] 区间,默认 [-1,-1] 表示不限
        val appVer = intArrayOf(-1,-1)
        //androidVer:[min,max],负值表示排除 [-min,-max] 区间
        val androidVer = intArrayOf(-1,-1)
    }


    /**
     * Stops at the first failing rule, in this order: whitelist, blacklist, app version, Android
     * version. Example: appVer [10,20] rejects any version code outside 10..20, while appVer
     * [-10,-20] rejects exactly 10..20.
     */
    private fun check(ctrl: Ctrl,context: Context):Boolean{
        if(!ctrl.whiteMap.isNullOrEmpty()){
            ctrl.whiteMap.keys.forEach {
                val array = ctrl.whiteMap[it]
                if(array!=null&&!ctrlCheckWhiteMap(it,array)){
                    return false
                }
            }
        }
        if(!ctrl.blackMap.isNullOrEmpty()){
            ctrl.blackMap.keys.forEach {
                val array = ctrl.blackMap[it]
                if(array!=null&&!ctrlCheckBlackMap(it,array)){
                    return false
                }
            }
        }
        // With the default [-1,-1] this block is skipped, so getPackageInfo runs only when a
        // version range is set.
        if(ctrl.appVer!=null&&ctrl.appVer.isNotEmpty()&&!(ctrl.appVer[0]==-1&&ctrl.appVer[1]==-1)){
            val packageInfo = context.packageManager.getPackageInfo(context.packageName,0)
            val min = ctrl.appVer[0]
            val max = ctrl.appVer[1]
            if(min < 0 || max < 0){
                if(packageInfo.versionCode >= (-min) && packageInfo.versionCode <= (-max)){
                    return false
                }
            }else{
                if(packageInfo.versionCode < min || packageInfo.versionCode > max){
                    return false
                }
            }
        }
        // There is no [-1,-1] shortcut here: the default goes down the exclusion branch with the
        // range 1..1, so it rejects only SDK_INT equal to 1 and otherwise acts as no limit.
        if(ctrl.androidVer!=null&&ctrl.androidVer.isNotEmpty()){
            val min = ctrl.androidVer[0]
            val max = ctrl.androidVer[1]
            if(min < 0 || max < 0){
                if(Build.VERSION.SDK_INT >= (-min) && Build.VERSION.SDK_INT <= (-max)){
                    return false
                }
            }else{
                if(Build.VERSION.SDK_INT < min || Build.VERSION.SDK_INT > max){
                    return false
                }
            }
        }

        return true
    }

    /**
     * Passes when the device's value for key is one of the listed strings; keys other than the
     * four CTRL_MAP constants always pass. Matching uses exact, case-sensitive equality, so a
     * brand entry Xiaomi does not match xiaomi.
     */
    private fun ctrlCheckWhiteMap(key:String,value:Array<String>) :Boolean{
        var isPass  = true
        val country = Locale.getDefault().country
        // Logged on every whitelist entry checked, which helps when writing rules that must match
        // these exact strings.
        ADEasyLogUtil.i("country:$country,brand:${Build.MANUFACTURER},model:${Build.MODEL},channel:${ADEasy.channel}")
        when(key){
            CTRL_MAP_CHANNEL -> {
                isPass = value.contains(ADEasy.channel)
            }
            CTRL_MAP_COUNTRY ->{
                isPass = value.contains(Locale.getDefault().country)
            }
            CTRL_MAP_BRAND ->{
                isPass = value.contains(Build.MANUFACTURER)
            }
            CTRL_MAP_MODEL ->{
                isPass = value.contains(Build.MODEL)
            }
        }
        if(!isPass){
            return isPass
        }
        return true
    }

    /**
     * Mirror of ctrlCheckWhiteMap: fails when the device's value is listed, and unknown keys pass.
     */
    private fun ctrlCheckBlackMap(key:String,value:Array<String>) :Boolean{
        var isPass  = true
        when(key){
            CTRL_MAP_CHANNEL ->{
                isPass = !value.contains(ADEasy.channel)
            }
            CTRL_MAP_COUNTRY ->{
                isPass = !value.contains(Locale.getDefault().country)
            }
            CTRL_MAP_BRAND ->{
                isPass = !value.contains(Build.MANUFACTURER)
            }
            CTRL_MAP_MODEL ->{
                isPass = !value.contains(Build.MODEL)
            }
        }
        if(!isPass){
            return isPass
        }
        return true
    }
    /**
     * Returns null when the platform's ctrl fails or its group has no matching factory. Otherwise
     * it builds the config, applies the platform weight and attaches the passing placements.
     * Failing placements are skipped one by one; they never cause the platform itself to be
     * dropped.
     */
    private fun toAppConfig(adPlatform: ADPlatform,context: Context):PlatformConfig?{
        if(adPlatform.ctrl!=null&&!check(adPlatform.ctrl!!,context)){
            return null
        }
        return (when(adPlatform.group){
            "adMob" -> AdConfig.createAdmob()
            "facebook" -> AdConfig.createFacebook()
            "gdt" -> AdConfig.createGDT(adPlatform.appId,0)
            "baidu" -> AdConfig.createBaidu(adPlatform.appId)
            "byteDance" -> AdConfig.createByteDance(adPlatform.appId)
            "oppo" -> AdConfig.createOPPO(adPlatform.appId)
            "vivo" -> AdConfig.createVIVO(adPlatform.appId)
            "mi" -> AdConfig.createMI(adPlatform.appId)
            "mintegral" -> AdConfig.createMintegral(adPlatform.appId,adPlatform.appKey)
            "yomob" -> AdConfig.createYomob(adPlatform.appId,null)
            "unity" -> AdConfig.createUnity(adPlatform.appId)
            "mintegral_gp" -> AdConfig.createMintegralGp(adPlatform.appId,adPlatform.appKey)
            "vungle" -> AdConfig.createVungle(adPlatform.appId)



            else ->{
                null
            }
        })?.initWeight(adPlatform.weight)
            ?.also {
                // Inside also, it is the PlatformConfig just built, and placement is the loop
                // item.
                adPlatform.placements.forEach {placement->
                    if(placement.ctrl==null||check(placement.ctrl!!,context)){
                        it.addParameter(AdParameter().apply {
                            code = placement.code
                            // toMutableMap creates a new map, so the AdParameter does not hold the
                            // placement's map instance.
                            parameter = placement.parameter?.toMutableMap()
                            type = placement.type
                            name = placement.name
                            weight = placement.weight
                        })
                    }
                }
            }
    }

    /**
     * Returns true only if at least one platform produced a config, and calls function once per
     * such platform in ads order. When adSwitch is off or adCtrl fails, it returns false and
     * function is never called.
     */
    fun toADConfig(context: Context,function: (config:PlatformConfig)->Unit):Boolean{
        if(adSwitch){
            var isOK = false

            if(adCtrl!=null&&!check(adCtrl!!,context)){
                return false
            }

            ads.forEach {
                val appConfig = toAppConfig(it,context)
                if(appConfig!=null){
                    function(appConfig)
                    isOK = true
                }
            }
            return isOK
        }else{
            return false
        }
    }

    /**
     * A key with a null or empty list, or with no passing candidate, is left out of the result
     * rather than given a default. Example: key x with candidates [A with a failing ctrl, B with
     * no ctrl] maps to OLParameter(B.value).
     */
    fun toParameterMap(context: Context):Map<String,OLParameter>{
        val result = mutableMapOf<String,OLParameter>()
        parameterMap.keys.forEach {
            val value = parameterMap[it]
            if(value!=null&&value.isNotEmpty()){
                // 取第一个通过控制条件的参数
                for(parameter in value){
                    if (parameter.ctrl==null||check(parameter.ctrl!!,context)){
                        // value may be null, in which case every OLParameter getter returns the
                        // caller's default.
                        result[it] = OLParameter(parameter.value)
                        break
                    }
                }
            }
        }
        return result
    }

    /**
     * The only keys that ctrlCheckWhiteMap and ctrlCheckBlackMap act on.
     */
    companion object{
        const val CTRL_MAP_BRAND = "brand"
        const val CTRL_MAP_MODEL = "model"
        const val CTRL_MAP_CHANNEL = "channel"
        const val CTRL_MAP_COUNTRY = "country"
    }
}
