/*
 * Gives callers a report entry point that takes an event key and a bundle, then drops both.
 */
package com.fenlazo.firebase.util

import android.os.Bundle

object BaseReportUtil {
    fun report(key: String, value: Bundle?) {
        //不做任何处理
    }
}
