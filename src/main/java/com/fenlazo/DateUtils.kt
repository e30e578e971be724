package com.fenlazo

import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateUtils {

    /**
     * Calendar days between two instants in the local time zone: 23:00 and 01:00 the next day
     * are one day apart.
     */
    fun differentDays(from: Long, to: Long): Int {
        val zone = TimeZone.getDefault()
        val day = TimeUnit.DAYS.toMillis(1)
        return ((to + zone.getOffset(to)).floorDiv(day) - (from + zone.getOffset(from)).floorDiv(day)).toInt()
    }
}
