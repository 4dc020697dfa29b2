package com.selvinor.adeasy.base.listener

import com.selvinor.adeasy.base.info.ADInfo

interface ADHandlerListener {

    var tag: String

    /**
     * 广告加载成功
     * @param isSelf true -> 广告加载成功，并且是自己的广告
     *               false -> 广告加载成功，但不是自己的广告
     */
    fun onAdLoad(isSelf: Boolean, adInfo: ADInfo)

    /**
     * 广告加载失败
     */
    fun onAdLoadFail(adInfo: ADInfo? = null, msg: String?)

    /**
     * 广告出错
     */
    fun onAdError(adInfo: ADInfo?, msg: String?)

    /**
     * 广告展示
     */
    fun onAdShow(adInfo: ADInfo)

    /**
     * 广告展示失败
     */
    fun onAdShowFail(adInfo: ADInfo? = null, msg: String?)

    /**
     * 广告关闭回调
     * @param adInfo 广告信息
     * @param isReward 会回调的广告有
     *                 - 激励视频
     *                 - 开屏广告
     *
     *                 参数解析：
     *                 - 激励视频时：true -> 奖励 false -> 跳过
     *                 - 开屏广告时：true -> 正常关闭 false -> 卡顿关闭
     */
    fun onAdClose(adInfo: ADInfo, isReward: Boolean)

    /**
     * 广告点击回调
     */
    fun onAdClick(adInfo: ADInfo)

}
