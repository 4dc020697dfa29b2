/*
 * Request with String info entries, adding nothing to BaseRequest.
 */
package com.selvinor.adeasy.msg.request

class NullRequest : BaseRequest<String>() {

}
