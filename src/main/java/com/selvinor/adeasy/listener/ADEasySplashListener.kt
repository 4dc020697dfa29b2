/*
 * Callback for the end of splash handling, with a success flag.
 */
package com.selvinor.adeasy.listener

interface ADEasySplashListener {

    fun onFinish(isSuccess: Boolean)

}
