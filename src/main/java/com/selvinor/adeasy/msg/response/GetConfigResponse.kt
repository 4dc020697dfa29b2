/*
 * Response whose info entries each carry one url string, empty by default.
 */
package com.selvinor.adeasy.msg.response

class GetConfigResponse : BaseResponse<GetConfigResponse.Info>() {

    inner class Info {
        var url: String = ""
    }
}
