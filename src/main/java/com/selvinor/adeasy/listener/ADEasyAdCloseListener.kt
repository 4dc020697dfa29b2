package com.selvinor.adeasy.listener

import com.selvinor.adeasy.base.info.ADInfo

/**
 * Only onAdClose must be implemented; onAdShow defaults to doing nothing.
 */
interface ADEasyAdCloseListener {

    /**
     * 广告显示
     */
    fun onAdShow(adInfo: ADInfo) {}

    /**
     * 广告关闭
     * @param isReward 是否需要激励用户
     * @param adInfo   广告信息
     */
    fun onAdClose(adInfo: ADInfo, isReward: Boolean)
}
