/*
 * Holds the shared-preference keys and the analytics user-property name used to store and report
 * A/B test tag data.
 */
package com.fenlazo.abtest

object ABTestConst {
    /**
     * ab测试信息缓存
     */
    const val SP_TEST_TAGS_KEY = "sp_test_tags_key"

    /**
     * ab测试旧标签信息缓存
     */
    const val SP_OLD_TAGS_MAP_KEY = "sp_old_tags_map_key"

    /**
     * 标准打点参数
     */
    const val AB_TEST_ANALYTICS_KEY = "abTestTag"

    /**
     * 保存当前选定的一个ABTest key
     */
    const val SP_CURR_TEST_KEY = "sp_curr_ab_test_key"

    /**
     * 保存最新的一个可用的ABTest key
     */
    const val SP_LATEST_TEST_KEY = "sp_latest_ab_test_key"
}
