/*
 * Calling an instance as a (BaseResponse<*>) -> Unit function forwards each response to
 * handleResponse.
 */
package com.selvinor.adeasy.utils

import com.selvinor.adeasy.msg.response.BaseResponse

/**
 * 默认的空响应回调
 */
class GoHttpResponseHandler : Function1<BaseResponse<*>,Unit> {

    override fun invoke(response: BaseResponse<*>) {
        handleResponse(response)
    }

    /**
     * The body is empty, so every response is ignored.
     */
    fun handleResponse(response: BaseResponse<*>) {}

}
