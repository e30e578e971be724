/*
 * Collects string constants for the ad layer: revenue event names, the Unity result object and
 * callback method, extra-data keys for ad unit id lists, cache and storage keys, and the log tag.
 */
package com.fenlazo.ad

object ADConst {
    const val AD_IMPRESSION_REVENUE = "Ad_Impression_Revenue"
    const val TOTAL_ADS_REVENUE_001 = "Total_Ads_Revenue_001"
    const val UNITY_OBJECT_AD_RESULT = "AndroidResult"

    /**
     * run time中更新的各mediation广告位
     * value值是一个广告位Id的集合： ArrayList<String>
     */
    const val MEDIATION_AD_UNIT_ID_LIST = "mediationAdUnitIdList"

    /**
     * 每个Placement变量一个，按tag来标识
     * value值是一个广告位Id的集合： ArrayList<String>
     */
    const val PLACEMENT_TAG_AD_UNIT_ID_LIST = "placementAdUnitIdList"

    /**
     * SDK来调用Unity广告方法，需要传入的回调名
     */
    const val UNITY_AD_METHOD_NAME = "getAdDisplayedResult"

    /**
     * TaichiTroas缓存
     */
    const val TAICHI_TROAS_CACHE = "TaichiTroasCache"
    /**
     * Tag passed to LogUtil for ad messages, as in AdmobAdManager.
     */
    const val LOG_TAG = "SDK-AD"
    /**
     * 本地拉取到的各mediation广告位
     */
    const val MEDIATION_CONFIG = "mediationConfig"

    /**
     * max sdk key 的存储键
     */
    const val MAX_SDK = "sdk_key"


}
