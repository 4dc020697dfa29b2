/*
 * Runs blocks on a shared pool of five threads, and runOnIOToUIBack chains RxBackTask.onIORun
 * there with onUIRun on the main thread, handing over the computed value.
 */
package com.selvinor.adeasy.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object RxAndroid {

    private val fixedThreadPool: ExecutorService = Executors.newFixedThreadPool(5)

    fun <T> runOnIOToUIBack(task: RxBackTask<T>) {
        // Bound to the main looper, so the post below lands on the UI thread from any calling
        // thread.
        val handler = Handler(Looper.getMainLooper())
        runOnIoThread {
            val t: T = task.onIORun()
            handler.post {
                task.onUIRun(t)
            }
        }
    }

    fun runOnIoThread(function: () -> Unit) {
        fixedThreadPool.execute {
            function()
        }
    }

    interface RxBackTask<T> {
        fun onIORun(): T
        fun onUIRun(t: T)

    }

}
