package com.fenlazo

import java.util.concurrent.ConcurrentHashMap

/**
 * Times named steps: getTimeCalculate gives the milliseconds since beginTimeCalculate was called
 * with the same key, or null when it never was.
 */
object StatisticsTimeUtils {
    private val beginTimes = ConcurrentHashMap<String, Long>()

    fun beginTimeCalculate(key: String) {
        beginTimes[key] = System.currentTimeMillis()
    }

    fun getTimeCalculate(key: String): Long? {
        val begin = beginTimes[key] ?: return null
        return System.currentTimeMillis() - begin
    }
}
