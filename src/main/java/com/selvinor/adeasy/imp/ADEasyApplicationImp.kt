/*
 * Application hooks that supply a PlatformConfig for a nullable group, run after initialization,
 * and report a completion level that defaults to -1.
 */
package com.selvinor.adeasy.imp

import com.selvinor.adeasy.base.info.config.base.PlatformConfig

interface ADEasyApplicationImp {

    fun createAdPlatformConfig(group: String?): PlatformConfig?

    fun onInitAfter()

    fun getCompleteLevel(): Int {
        return -1
    }
}
