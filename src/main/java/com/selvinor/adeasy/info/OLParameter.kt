/*
 * Wraps one optional string value from the online configuration and converts it on demand to a
 * string, number or JSON-parsed type. A null or empty value, or one that fails to convert, yields
 * the caller's default.
 */
package com.selvinor.adeasy.info

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selvinor.adeasy.base.utils.ADEasyLogUtil

class OLParameter(val value : String?) {

    fun getString(def:String?) :String?{
        if (value==null||value.isEmpty()){
            return def
        }
        return value
    }

    /**
     * A parse failure such as "1.5" or "abc" is logged through ADEasyLogUtil, and def is returned.
     */
    fun getInt(def:Int) :Int{
        if (value==null||value.isEmpty()){
            return def
        }
        var outInt = def
        try {
            outInt = value.toInt()
        }catch (e:Exception){
            ADEasyLogUtil.exception(e)
        }
        return outInt
    }

    fun getLong(def:Long) :Long{
        if (value==null||value.isEmpty()){
            return def
        }
        var outLong = def
        try {
            outLong = value.toLong()
        }catch (e:Exception){
            ADEasyLogUtil.exception(e)
        }
        return outLong
    }

    fun getFloat(def:Float) :Float{
        if (value==null||value.isEmpty()){
            return def
        }
        var outFloat = def
        try {
            outFloat = value.toFloat()
        }catch (e:Exception){
            ADEasyLogUtil.exception(e)
        }
        return outFloat
    }

    /**
     * Because T is reified, the anonymous TypeToken keeps the full generic type, so a target like
     * List<Foo> keeps its element type. Parse errors are printed instead of being logged through
     * ADEasyLogUtil.
     */
    inline fun <reified T>getFromJson(def:T?) :T?{
        if (value==null||value.isEmpty()){
            return def
        }
        var result:T? = def
        try {
            result = Gson().fromJson(value,object : TypeToken<T>(){}.type)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return result
    }

}
