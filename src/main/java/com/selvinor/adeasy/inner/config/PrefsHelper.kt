/*
 * Stores strings in a private SharedPreferences file named "ad_easy". init must run before
 * putString or getString, or reading the lateinit field throws
 * UninitializedPropertyAccessException. The writes use apply, so they are committed in the
 * background and the call does not wait for them.
 */
package com.selvinor.adeasy.inner.config

import android.content.Context
import android.content.SharedPreferences

object PrefsHelper {
    private lateinit var shared : SharedPreferences

    fun init(context: Context) {
        shared = context.getSharedPreferences("ad_easy", Context.MODE_PRIVATE)
    }

    fun putString(key: String, value: String?) {
        val editor = shared.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getString(key: String, defaultValue:String?): String? {
        return shared.getString(key,defaultValue)
    }
}
