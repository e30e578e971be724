/*
 * Runs the User Messaging Platform consent flow: it refreshes the consent info, then shows the
 * form only if required, logging errors and whether ads can be requested.
 */
package com.fenlazo.ad

import android.app.Activity
import com.fenlazo.log.LogUtil
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class ADManager {

    /**
     * Asks for the user's consent state and shows the consent form when one is required.
     */
    fun initUmp(activity: Activity) {
        val consentInformation: ConsentInformation =
            UserMessagingPlatform.getConsentInformation(activity)
        val params = ConsentRequestParameters.Builder().build()
        // The form is loaded only from the success callback, because it relies on the freshly
        // updated consent info; a failed request is only logged.
        consentInformation.requestConsentInfoUpdate(activity, params, {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                if (formError != null) {
                    LogUtil.e(ADConst.LOG_TAG, "ump form error: ${formError.message}")
                }
                LogUtil.d(ADConst.LOG_TAG, "ump canRequestAds: ${consentInformation.canRequestAds()}")
            }
        }, { requestError ->
            LogUtil.e(ADConst.LOG_TAG, "ump request error: ${requestError.message}")
        })
    }

    companion object {
        /**
         * One lazily built instance, shared across threads.
         */
        val asInstance: ADManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ADManager() }
    }
}
