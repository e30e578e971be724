/*
 * Pushes the cached A/B test tag string to Firebase Analytics as a user property, then logs the
 * same pair to the float window report.
 */
package com.fenlazo.abtest.utils

import android.text.TextUtils
import com.fenlazo.FloatWindowUtil
import com.fenlazo.SpUtil
import com.fenlazo.abtest.ABTestConst.AB_TEST_ANALYTICS_KEY
import com.fenlazo.abtest.ABTestConst.SP_TEST_TAGS_KEY
import com.fenlazo.firebase.FirebaseManager

object ReportUtil {
    /**
     * set user property
     * FirebaseManager初始化完成之后再set
     */
    fun reportUserProperty() {
        val spTestTag = SpUtil.getIntance().getString(SP_TEST_TAGS_KEY)
        // Nothing is sent when no tag has been cached yet.
        if (TextUtils.isEmpty(spTestTag)) {
            return
        }
        /* Firebase初始化完成之后，set property */
        if (FirebaseManager.initSuccess) {
            // When Firebase is not ready, the call is skipped silently and nothing retries it
            // here.
            FirebaseManager.firebaseAnalytics.setUserProperty(AB_TEST_ANALYTICS_KEY, spTestTag)
            FloatWindowUtil.asInstance().appendReport("ABTest UserProperty: $AB_TEST_ANALYTICS_KEY -->$spTestTag")
        }
    }
}
