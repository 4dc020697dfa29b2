/*
 * Generic request body holding a code and a list of info entries, where setFirstInfo appends.
 * toInitRequest builds an InitRequest whose single entry carries the test flag, country, version
 * and token.
 */
package com.selvinor.adeasy.msg.request

open class BaseRequest<T> {

    val code = ""

    val infoList: MutableList<T> = ArrayList()

    fun setFirstInfo(info: T) {
        infoList.add(info)
    }


    companion object {

        /**
         * 初始化请求
         */
        fun toInitRequest(
            isTest: Boolean, country: String, ver: Int, token: String
        ): InitRequest {
            val initRequest = InitRequest()
            // Info is an inner class, so it must be created from the InitRequest instance.
            val info = initRequest.Info()

            info.isTest = isTest
            info.country = country
            info.ver = ver
            info.token = token

            initRequest.setFirstInfo(info)
            return initRequest
        }

    }
}
