package com.fenlazo.firebase

object FirebaseConst {
    /**
     * Key in SpUtil preferences for the last FCM token seen, compared with each fresh token to
     * skip re-uploading an unchanged one.
     */
    const val FIREBASE_MESSAGING_TOKEN = "FirebaseMessagingToken"
    /**
     * JSON field name for the token in the body sent to fcmRegister.
     */
    const val SERVICE_FCM_TOKEN = "fcm_token"
    const val DAYS_FOR_FLEXIBLE_UPDATE = 3  // days 柔和更新
    const val DAYS_FOR_IMMEDIATE_UPDATE = 10  // days 强制更新


    const val STATISTICS_SKU = "sku"
    const val STATISTICS_RECONNECT = "reconnect"
    const val STATISTICS_SUCCESS = "success"
    const val STATISTICS_COST = "cost"

    //监控GooglePlay消费事件
    const val PURCHASE_CONN = "purchase_conn" //  初始化连接
    const val PURCHASE_QUERY = "purchase_query" // 查询付费情况
    const val PURCHASE_LAUNCH  = "purchase_launch"  //打开 Google支付前
    const val PURCHASE_RESULT = "purchase_result"   // Google支付回调
    const val PURCHASE_GRANT = "purchase_grant"   // 发放权益
    const val PURCHASE_CONFIRM = "purchase_confirm" // 确认订单

    const val SP_KEY_OLD_PURCHASE_TOKEN   = "old_purchase_token"

}
