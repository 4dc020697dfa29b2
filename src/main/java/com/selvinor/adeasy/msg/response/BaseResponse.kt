/*
 * Generic response holding a result code, which defaults to RESULT_FAIL, and an info list.
 * firstInfo returns the first entry, or null when the list is empty.
 */
package com.selvinor.adeasy.msg.response

open class BaseResponse<T> {

    companion object {
        const val RESULT_OK = 1
        const val RESULT_FAIL = 0
    }

    var resultCode = RESULT_FAIL

    var infoList: List<T> = ArrayList()

    fun firstInfo(): T? {
        return if (infoList.isEmpty()) {
            null
        } else {
            infoList.first()
        }
    }
}
