/*
 * Shows a draggable overlay window that lists report text, and does so only when
 * BuildConfig.openReportLog is on. showFloatWindow asks for the overlay permission and, once it is
 * granted, builds the window on the application context. After that, appendReport adds lines to a
 * shared buffer and scrolls the text view to its end. The window switches between a full-width
 * view and a 56 dp icon, and is2Icon records which one is shown. The window and buffer live on one
 * instance, which callers reach through asInstance.
 */
package com.fenlazo

import android.app.Activity
import android.app.Application
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.xtoast.XToast
import com.hjq.xtoast.draggable.SpringDraggable
import splitties.toast.toast

class FloatWindowUtil {
    /**
     * Keeps every report appended while the window was showing, and each append rewrites the text
     * view from the whole buffer.
     */
    private val reportLog: StringBuilder by lazy { StringBuilder() }
    /**
     * Stays null until createFloatWindow has shown the window, so appendReport does nothing before
     * then.
     */
    private var floatWindow: XToast<*>? = null
    /**
     * True while the window is collapsed to its icon, so a scale click acts only when expanded and
     * an icon click only when collapsed.
     */
    private var is2Icon: Boolean = false

    fun showFloatWindow(activity: Activity) {
        if (BuildConfig.openReportLog) {
            // The window is created once the overlay permission is granted.
            XXPermissions.with(activity)
                .permission(Permission.SYSTEM_ALERT_WINDOW)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        createFloatWindow(activity.application)
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        // On denial only this toast appears and no window is created.
                        toast("请先授予悬浮窗权限")
                    }
                })
        }
    }

    private fun createFloatWindow(context: Application) {
        if (!BuildConfig.openReportLog) return
        val toast = XToast<XToast<*>>(context)
            .setContentView(R.layout.view_float_window)
            .setDraggable(SpringDraggable())
            .setOnClickListener(R.id.close) { toast: XToast<*>, _: View? ->
                toast.recycle()
            }
            .setOnClickListener(R.id.scale) { toast: XToast<*>, _: View? ->
                if (!is2Icon) {
                    is2Icon = true
                    // Collapses the window to 56 dp wide, hides the group of full-window views and
                    // shows the icon.
                    toast.setWidth(dip2px(context, 56))
                    toast.findViewById<Group>(R.id.group).isVisible = false
                    toast.findViewById<ImageView>(R.id.icon).isVisible = true
                }
            }
            .setOnClickListener(R.id.icon) { toast: XToast<*>, _: View? ->
                if (is2Icon) {
                    is2Icon = false
                    // Expands the window back to the full screen width and swaps the views back.
                    toast.setWidth(screenWidth(context))
                    toast.findViewById<Group>(R.id.group).isVisible = true
                    toast.findViewById<ImageView>(R.id.icon).isVisible = false
                }
            }
        toast.show()
        toast.findViewById<TextView>(R.id.report).movementMethod =
            ScrollingMovementMethod.getInstance()
        // A close click recycles the window but leaves this reference set, so appendReport depends
        // on isShowing to skip it.
        floatWindow = toast
    }

    fun appendReport(report: String) {
        if (!BuildConfig.openReportLog) return
        floatWindow?.let {
            // Reports that arrive while the window is hidden or closed are dropped rather than
            // buffered.
            if (it.isShowing) {
                reportLog.append(report).append("\n")
                it.findViewById<TextView>(R.id.report).apply {
                    this@apply.text = reportLog.toString()
                    // For example, 30 lines at 40 px each give 1200 px in a 500 px view, so it
                    // scrolls by 700 to show the last lines; text that fits is not scrolled.
                    val textHeight = lineCount * lineHeight
                    if (textHeight > height) {
                        scrollTo(0, textHeight - height)
                    }
                }
            }
        }
    }

    companion object {
        private var instance: FloatWindowUtil? = null

        private fun getInstance(): FloatWindowUtil {
            if (instance == null) {
                instance = FloatWindowUtil()
            }
            return instance!!
        }

        /**
         * getInstance is unsynchronized and private, so creating a single instance relies on every
         * caller going through this synchronized method.
         */
        @JvmStatic
        @Synchronized
        fun asInstance(): FloatWindowUtil = getInstance()
    }

}
