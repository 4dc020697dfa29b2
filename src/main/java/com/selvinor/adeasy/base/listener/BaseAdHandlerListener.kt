package com.selvinor.adeasy.base.listener

import com.selvinor.adeasy.base.info.config.base.AdParameter

/**
 * AdParameter-based counterpart of ADHandlerListener: every callback but onAdError takes a non-null
 * AdParameter, and loadAd is the only method without arguments.
 */
interface BaseAdHandlerListener {

    /**
     * 加载广告
     */
    fun loadAd()

    /**
     * 广告加载成功
     */
    fun onAdLoad(parameter: AdParameter)

    /**
     * 广告加载失败
     */
    fun onAdLoadFail(parameter: AdParameter, msg: String?)

    /**
     * 广告出错
     */
    fun onAdError(parameter: AdParameter?, msg: String?)

    /**
     * 广告展示
     */
    fun onAdShow(parameter: AdParameter)

    /**
     * 广告展示失败
     */
    fun onAdShowFail(parameter: AdParameter, msg: String?)

    /**
     * 广告关闭回调
     * @param parameter 广告参数
     * @param isReward 会回调的广告有
     *                 - 激励视频
     *                 - 开屏广告
     *
     *                 参数解析：
     *                 - 激励视频时：true -> 奖励 false -> 跳过
     *                 - 开屏广告时：true -> 正常关闭 false -> 卡顿关闭
     */
    fun onAdClose(parameter: AdParameter, isReward: Boolean)

    /**
     * 广告点击回调
     */
    fun onAdClick(parameter: AdParameter)

}
