package com.fenlazo.constant

/**
 * Collects string keys for purchase, subscription and review results, for foreground, background
 * and destroy events, and for background timing.
 */
object UnityConst {

    //上报订阅结果
    const val UNITY_SUBSCRIBE_RESULT = "subscribeResult"
    //上报购买结果
    const val UNITY_PURCHASE_RESULT = "purchaseResult"


    const val UNITY_ANDROID_RESULT= "AndroidResult"
    const val REVIEW_RESULT = "reviewResult"

    //系统下发前后台切换
    const val APP_2_BACKGROUND= "App2Background"
    const val APP_2_FOREGROUND = "App2Foreground"
    //app被销毁
    const val APP_DESTROY = "AppDestroy"
    //上报多少秒后切出
    const val GO_BACKGROUND_GAP = "GoBackGroundGap"
    //记录最后离开APP的时间
    const val LAST_GO_BACKGROUND_TIME = "lastGoBackGroundTime"

}
