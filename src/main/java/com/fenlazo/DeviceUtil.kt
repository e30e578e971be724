/*
 * Reads the device's country and language codes from the phone service and the default locale.
 */
package com.fenlazo

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object DeviceUtil {

    /**
     * Upper-case country: the SIM's, else the network's, else the locale's.
     */
    @JvmStatic
    fun getDeviceCountryCode(context: Context): String {
        // With as?, a missing or different service gives null, so both ISO codes are skipped and
        // the locale's country is used.
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val country = listOf(telephony?.simCountryIso, telephony?.networkCountryIso)
            .firstOrNull { !it.isNullOrBlank() } ?: Locale.getDefault().country
        return country.uppercase(Locale.US)
    }

    @JvmStatic
    fun getLanguageSystem(): String = Locale.getDefault().language
}
