/*
 * Gives the current wall-clock milliseconds and formats milliseconds as a local date-time string
 * in the default locale.
 */
package com.fenlazo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    fun getNowMills(): Long = System.currentTimeMillis()

    /**
     * Local time, e.g. "2024-05-01 13:45:00".
     */
    fun millis2String(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis))
}
