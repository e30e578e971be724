/*
 * Returns a user id that persists through SpUtil and is created the first time it is requested.
 */
package com.fenlazo

import android.text.TextUtils
import java.util.UUID

class UserHelper {

    companion object {
        @JvmStatic
        fun createUserId(): String {
            var uuid = SpUtil.intance.getString("uuid")
            // When the id is missing or empty, a random UUID is stored along with the current time
            // as the install time.
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString()
                SpUtil.intance.putString("uuid", uuid)
                SpUtil.intance.putLong("user_installed_time", System.currentTimeMillis())
            }
            return uuid
        }
    }
}
