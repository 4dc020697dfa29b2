/*
 * Declares the callbacks an Activity implements to host ads. Only isActivityFinish and
 * onCreateBanner must be implemented. The load, error, show, click and close events have empty
 * default bodies, and onAdError may receive a null ADInfo and a null message.
 */
package com.selvinor.adeasy.imp

import android.view.ViewGroup
import com.selvinor.adeasy.base.info.ADInfo

interface ADEasyActivityImp {

    /**
     * 是否是销毁状态，若为true时，不进行UI相关处理
     */
    fun isActivityFinish(): Boolean

    /**
     * 当前界面需要创建广告
     */
    fun onCreateBanner(): ViewGroup?

    /**
     * 广告加载成功
     * @param isSelf 是否是当前Activity创建的广告
     */
    fun onAdLoad(adInfo: ADInfo, isSelf: Boolean) {}

    /**
     * 广告加载失败
     */
    fun onAdError(adInfo: ADInfo?, msg: String?) {}

    /**
     * 广告显示
     */
    fun onAdShow(adInfo: ADInfo) {}

    /**
     * 广告点击
     */
    fun onAdClick(adInfo: ADInfo) {}

    /**
     * 广告关闭
     * @param isReward 是否获得奖励
     */
    fun onAdClose(adInfo: ADInfo, isReward: Boolean) {}

}
