package com.selvinor.adeasy.base.listener

/**
 * Each callback receives the group its result applies to; onInitFail also gets a message.
 */
interface ADInitListener {

    /**
     * 广告初始化成功
     */
    fun onInitSuccess(group: String)

    /**
     * 广告初始化失败
     */
    fun onInitFail(group: String, msg: String)

    /**
     * One outcome of a platform's init, passed on to onInitSuccess or onInitFail.
     */
    fun onInit(group: String, success: Boolean, msg: String?) {
        if (success) onInitSuccess(group) else onInitFail(group, msg ?: "")
    }


}
