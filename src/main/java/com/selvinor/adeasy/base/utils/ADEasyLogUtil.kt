/*
 * Acts as a single sink that writes to Android Log under the tag "ADEasyLog-" plus VERSION_NAME.
 * Every public entry point funnels through util, which drops everything until setDebug(true) is
 * called. Messages longer than 16 KB are written as consecutive chunks at the same priority.
 */
package com.selvinor.adeasy.base.utils

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.io.Writer

object ADEasyLogUtil {

    var VERSION_NAME: String = ""
    /**
     * Recomputed on each read, so a later change to VERSION_NAME affects the very next line.
     */
    private val TAG get() = "ADEasyLog-$VERSION_NAME"
    private var IS_DEBUG = false

    private const val TYPE_I = 0
    private const val TYPE_E = 1
    private const val TYPE_W = 2
    private const val TYPE_V = 3
    private const val TYPE_D = 4

    @JvmStatic
    fun e(log: String) {
        util(log, TYPE_E)
    }

    @JvmStatic
    fun d(log: String) {
        util(log, TYPE_D)
    }

    @JvmStatic
    fun i(log: String) {
        util(log, TYPE_I)
    }

    @JvmStatic
    fun w(log: String) {
        util(log, TYPE_W)
    }

    @JvmStatic
    fun v(log: String) {
        util(log, TYPE_V)
    }

    @JvmStatic
    fun exception(e: Exception) {
        util(getStackTrace(e), TYPE_E)
    }

    // Long messages are split into 16 KB chunks
    private fun util(msg: String, type: Int) {

        // This is the second gate after ADEasyLog's type check. It defaults to off.
        if (!IS_DEBUG) {
            return
        }

        val len = msg.length
        // Example: 40000 characters are written as 0–16384, 16384–32768, then 32768–40000. A
        // message of exactly 16384 characters goes out whole.
        if (len > 16 * 1024) {
            var posTemp = 0
            var posEnd = 16 * 1024
            while (len > posEnd) {
                log(msg.substring(posTemp, posEnd), type)
                posTemp = posEnd
                posEnd += 16 * 1024
            }
            log(msg.substring(posTemp, len), type)
        } else {
            log(msg, type)
        }
    }


    private fun log(msg: String, type: Int) {
        // A type outside the five constants writes nothing.
        when (type) {
            TYPE_E -> {
                Log.e(TAG, msg)
            }
            TYPE_D -> {
                Log.d(TAG, msg)
            }
            TYPE_W -> {
                Log.w(TAG, msg)
            }
            TYPE_I -> {
                Log.i(TAG, msg)
            }
            TYPE_V -> {
                Log.v(TAG, msg)
            }
        }
    }

    /**
     * Used by exception to log the full trace at error priority.
     */
    fun getStackTrace(aThrowable: Throwable): String {
        val result: Writer = StringWriter()
        val printWriter = PrintWriter(result)
        aThrowable.printStackTrace(printWriter)
        return result.toString()
    }

    fun setDebug(isDebug: Boolean) {
        IS_DEBUG = isDebug
    }

}
