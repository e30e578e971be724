// Working replacement for XXPermissions (not served): checks the permissions asked for and
// answers the callback. The overlay window is granted when Settings.canDrawOverlays, the others
// when the app holds them.
package com.hjq.permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings

object Permission {
    const val SYSTEM_ALERT_WINDOW = Manifest.permission.SYSTEM_ALERT_WINDOW
}

interface OnPermissionCallback {
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    fun onDenied(permissions: MutableList<String>, never: Boolean) {}
}

class XXPermissions private constructor(private val activity: Activity) {
    private val asked = ArrayList<String>()

    fun permission(vararg permissions: String) = apply { asked.addAll(permissions) }

    fun request(callback: OnPermissionCallback) {
        val (granted, denied) = asked.partition {
            if (it == Permission.SYSTEM_ALERT_WINDOW) Settings.canDrawOverlays(activity)
            else activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        }
        if (granted.isNotEmpty()) callback.onGranted(granted.toMutableList(), denied.isEmpty())
        if (denied.isNotEmpty()) callback.onDenied(denied.toMutableList(), false)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = XXPermissions(activity)
    }
}
