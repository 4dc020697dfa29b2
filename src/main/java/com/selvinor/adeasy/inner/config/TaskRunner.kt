/*
 * Runs work on a fixed pool of threads. The Task overload computes a result off the main thread
 * and then posts onUIRun with that result to the main looper. onUIRun therefore always follows
 * compute, and only onUIRun should touch UI.
 */
package com.selvinor.adeasy.inner.config

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object TaskRunner {
    /**
     * At most five blocks run at once, and any further blocks wait in the pool's queue.
     */
    private val executor = Executors.newFixedThreadPool(5)

    fun execute(block : () -> Unit) {
        executor.execute ( RunnableWrapper(block) )
    }

    /** Runs [Task.compute] in the background and delivers its result on the main thread. */
    fun <T> execute(task: Task<T>) {
        // The handler is bound to the main looper rather than the calling thread's, so execute can
        // be called from any thread, including pool threads.
        val handler = Handler(Looper.getMainLooper())
        execute {
            val result = task.compute()
            handler.post {
                task.onUIRun(result)
            }
        }
    }

    interface Task<T> {

        fun compute(): T

        fun onUIRun(result: T)

    }

    private class RunnableWrapper(private val function: () -> Unit) : Runnable {

        override fun run() {
            function()
        }
    }
}
