/*
 * Stateless helpers that the ad code calls with a Context: class presence checks, typed reads of
 * the application's manifest meta-data, a network check, and screen size in pixels and dp. The
 * three getAppMetaData overloads share getMetaData and fall back to def when the package info or
 * the key is missing.
 */
package com.selvinor.adeasy.base.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle

object ADEasyTools {

    /**
     * Whether the class is on the class path. The class is not initialized.
     */
    @JvmStatic
    fun containsClass(name: String): Boolean {
        return try {
            // Passing false skips static initializers, so probing for an SDK class runs none of
            // its code. Catching Throwable also turns linkage errors into false.
            Class.forName(name, false, ADEasyTools::class.java.classLoader)
            true
        } catch (e: Throwable) {
            false
        }
    }

    private fun getMetaData(context: Context): Bundle? {
        return try {
            // metaData is null when the manifest declares no meta-data, and the callers treat that
            // like a missing key.
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * The application's manifest meta-data value, or def when it is absent.
     */
    @JvmStatic
    fun getAppMetaData(context: Context, key: String, def: String): String {
        // toString lets a value the manifest stored as a number or boolean come back as text, e.g.
        // an int 5 gives "5".
        return getMetaData(context)?.get(key)?.toString() ?: def
    }

    @JvmStatic
    fun getAppMetaData(context: Context, key: String, def: Boolean): Boolean {
        // Bundle.getBoolean returns def both for a missing key and for a value of another type;
        // getInt below behaves the same way.
        return getMetaData(context)?.getBoolean(key, def) ?: def
    }

    @JvmStatic
    fun getAppMetaData(context: Context, key: String, def: Int): Int {
        return getMetaData(context)?.getInt(key, def) ?: def
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo means there is no active network, and gives false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun getAppName(app: Application): String {
        return app.applicationInfo.loadLabel(app.packageManager).toString()
    }

    @JvmStatic
    fun getScreenWidth(activity: Activity): Int {
        return activity.resources.displayMetrics.widthPixels
    }

    @JvmStatic
    fun getScreenHeight(activity: Activity): Int {
        return activity.resources.displayMetrics.heightPixels
    }

    @JvmStatic
    fun getScreenXDp(context: Context): Float {
        val metrics = context.resources.displayMetrics
        // dp is pixels divided by density: 1080 px at density 3.0 gives 360 dp.
        return metrics.widthPixels / metrics.density
    }

    @JvmStatic
    fun getScreenYDp(activity: Activity): Float {
        val metrics = activity.resources.displayMetrics
        return metrics.heightPixels / metrics.density
    }
}
