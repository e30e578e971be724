package com.fenlazo.ad

/**
 * AD的对外接口
 *
 */
interface IAdListener {

    /**
     * Ad加载的通知
     *
     */
    fun loadAd(placement: String)

    /**
     * Ad 关闭的通知
     *
     */
    fun close(placement: String)

    /**
     * Ad给出的扩展通知，外部可以具体处理其中的某些情况
     */
    fun loadAd(extraData: HashMap<String, Any>)

    /**
     * 激励视频，是否获取奖励的通知
     */
    fun reward(placement: String, reward: Boolean = false, extraData: HashMap<String, Any>)
}
