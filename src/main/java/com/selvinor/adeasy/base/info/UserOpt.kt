/*
 * Holds whether the user has paid; only this class can change the flag.
 */
package com.selvinor.adeasy.base.info

class UserOpt {

    var isPaying: Boolean = false   //是否有付款
        private set

}
