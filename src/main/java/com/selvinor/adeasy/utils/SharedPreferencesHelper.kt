/*
 * Wraps the private preferences file "ad_easy" behind typed getValue/setValue overloads. init must
 * run before any other call, since every method reads the lateinit field and otherwise throws
 * UninitializedPropertyAccessException.
 */
package com.selvinor.adeasy.utils

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesHelper {
    lateinit var shared: SharedPreferences

    fun init(context: Context) {
        shared = context.getSharedPreferences("ad_easy", Context.MODE_PRIVATE)
    }

    /**
     * Returns def when the key is absent. A key stored under another type makes the platform
     * getter throw ClassCastException.
     */
    fun getValue(key: String, def: Set<String>?): Set<String>? {
        return shared.getStringSet(key, def)
    }

    fun getValue(key: String, def: String?): String? {
        return shared.getString(key, def)
    }

    fun getValue(key: String, def: Int): Int {
        return shared.getInt(key, def)
    }

    fun getValue(key: String, def: Long): Long {
        return shared.getLong(key, def)
    }

    fun getValue(key: String, def: Float): Float {
        return shared.getFloat(key, def)
    }

    fun getValue(key: String, def: Boolean): Boolean {
        return shared.getBoolean(key, def)
    }

    fun setValue(key: String, value: Set<String>?) {
        // apply updates memory at once and writes to disk asynchronously, so a following getValue
        // sees the value but a process crash may lose it.
        val edit = shared.edit()
        edit.putStringSet(key, value)
        edit.apply()
    }

    fun setValue(key: String, value: String?) {
        val edit = shared.edit()
        // A null value removes the key, so a later getValue returns its default.
        edit.putString(key, value)
        edit.apply()
    }

    fun setValue(key: String, value: Int) {
        val edit = shared.edit()
        edit.putInt(key, value)
        edit.apply()
    }

    fun setValue(key: String, value: Long) {
        val edit = shared.edit()
        edit.putLong(key, value)
        edit.apply()
    }

    fun setValue(key: String, value: Float) {
        val edit = shared.edit()
        edit.putFloat(key, value)
        edit.apply()
    }

    fun setValue(key: String, value: Boolean) {
        val edit = shared.edit()
        edit.putBoolean(key, value)
        edit.apply()
    }
}
