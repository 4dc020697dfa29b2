/*
 * Queues tasks and runs them one at a time in insertion order, and only the head of taskList is
 * ever started. Starting posts run to the main thread along with a delayed re-check after timeOut.
 * refreshTaskQueue then fires timeOut on a head still running, drops it and moves on. Callers
 * report finishing through complete(tag), which drops the task, and also every queued task of its
 * group once AdHandler reports that group filled. Tasks are told apart by tag alone.
 */
package com.selvinor.adeasy.utils

import android.os.Handler
import android.os.Looper
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.utils.ADEasyLog
import com.selvinor.adeasy.handler.AdHandler
import java.util.ArrayList
import java.util.LinkedHashMap

// 按顺序逐个执行任务,超时的任务会被移除
class TaskConsole<T : TaskConsole.Task>(var timeOut: Long = 10*1000) {

    companion object {
        private val log = ADEasyLog.create(ADEasyLog.TYPE_SYS_TASK_CONSOLE)
        /**
         * Read once when the companion initializes, as the number of ad app config entries at that
         * moment.
         */
        private val DEF_MAX_QUEUE_SIZE = AdConfig.adConfig.adAppConfigMap.size
        const val TASK_STATE_WAIT = 0
        const val TASK_STATE_RUNNING = 1
        const val TASK_STATE_COMPLETE = 2
    }

    private val handler = Handler(Looper.getMainLooper())

    private val taskList = ArrayList<T>()
    /**
     * Per-group limit set by initMaxQueue; groups without an entry use DEF_MAX_QUEUE_SIZE.
     */
    private val queueSizeMap = LinkedHashMap<String, Int>()

    private fun containsTask(task: T): Boolean {
        return findTask(task.tag) != null
    }

    private fun findTask(tag: String): T? {
        taskList.forEach {
            if (it.tag == tag) {
                return it
            }
        }
        return null
    }

    private fun getGroupSize(task: T): Int {
        var size = 0
        taskList.forEach {
            if (it.group == task.group) {
                size++
            }
        }
        return size
    }

    private fun log(msg: String) {
        log.logInfo("[TaskConsole]:$msg")
    }

    /**
     * Looks only at the head: a waiting head is started, and an overdue running head is timed out,
     * removed and the next head handled by recursion. A completed or in-time head is left alone.
     */
    internal fun refreshTaskQueue() {
        synchronized(taskList) {
            log("[refreshTaskQueue]:size=${taskList.size}")
            if (taskList.isNotEmpty()) {
                val topTask = taskList.first()
                if (topTask.state == TASK_STATE_WAIT) {
                    topTask.state = TASK_STATE_RUNNING
                    topTask.beginAt = System.currentTimeMillis()
                    // The re-check is posted first, so it stays pending even if run never calls
                    // complete.
                    handler.post {
                        handler.postDelayed({
                            refreshTaskQueue()
                        }, timeOut)
                        topTask.run()
                    }
                } else if (topTask.state == TASK_STATE_RUNNING) {
                    // With timeOut 10000 and beginAt 1000, the re-check near 11000 sees 10000
                    // elapsed and times out; an earlier call from addTask finds it in time.
                    if (System.currentTimeMillis() - topTask.beginAt >= timeOut) {
                        topTask.timeOut()
                        taskList.remove(topTask)
                        // synchronized is reentrant, so this nested call takes the lock again and
                        // starts the new head.
                        refreshTaskQueue()
                    }
                }
            }
        }
    }

    private fun removeTaskByGroup(group: String) {
        for (i in taskList.size - 1 downTo 0) {
            if (taskList[i].group == group) {
                taskList.removeAt(i)
            }
        }
    }

    fun addTask(task: T) {
        synchronized(taskList) {
            // A duplicate tag is only logged, but the queue is still refreshed.
            if (!containsTask(task)) {
                taskList.add(task)
                log("[addTask]:${task.group},${task.tag}")
            } else {
                log("[addTask-out]:${task.group},${task.tag}")
            }
            refreshTaskQueue()
        }
    }

    fun complete(tag: String) {
        log("[complete]:$tag")
        synchronized(taskList) {
            findTask(tag)?.let {
                // Only the running task's completion clears the pending posts (its run and timeout
                // re-check). Another task's must leave them, or the running task is never re-checked.
                if (it.state == TASK_STATE_RUNNING) {
                    handler.removeCallbacksAndMessages(null)
                }
                it.state = TASK_STATE_COMPLETE

                // 检查同组的任务完成情况: a full group is dropped before the next task starts
                val maxSize = queueSizeMap[it.group] ?: DEF_MAX_QUEUE_SIZE
                // With a limit of 3 and 3 filled ads reported for the group, all its tasks go,
                // including ones not yet run.
                val completeSize = AdHandler.getAdFillAllSize(it.group)
                if (completeSize >= maxSize) {
                    log("[complete][removeTaskByGroup]:size:$completeSize,group:${it.group}")
                    removeTaskByGroup(it.group)
                }
                // Still called after a group removal; the remove finds nothing, but the refresh
                // starts the next head.
                removeTask(it)
            }
        }
    }

    fun destroy() {
        synchronized(taskList) {
            // Dropped tasks get no timeOut call, and pending run posts are cancelled too.
            taskList.clear()
            handler.removeCallbacksAndMessages(null)
        }
    }

    fun initMaxQueue(group: String, size: Int) {
        queueSizeMap[group] = size
    }

    fun removeTask(task: T) {
        log("[removeTask]:${task.group},${task.tag}")
        synchronized(taskList) {
            taskList.remove(task)
            refreshTaskQueue()
        }
    }

    fun removeTask(tag: String) {
        synchronized(taskList) {
            findTask(tag)?.let {
                removeTask(it)
            }
        }
    }
    
    abstract class Task {
        /**
         * State moves WAIT to RUNNING to COMPLETE; beginAt holds the start time in epoch
         * milliseconds.
         */
        var state: Int = TASK_STATE_WAIT
        var tag: String = ""
        var group: String = ""
        var beginAt: Long = 0
        abstract fun run()
        abstract fun timeOut()
    }
    
}
