/*
 * Request whose info entries carry the test flag, country, version and token.
 */
package com.selvinor.adeasy.msg.request

class InitRequest : BaseRequest<InitRequest.Info>() {

    inner class Info {
        var isTest = false

        var country = ""

        var ver = 0

        var token = ""
    }
}
