/*
 * Drives the floating report window over a Robolectric activity: it shows only with overlay
 * permission, collects appended lines, collapses to an icon, expands to screen width and stops
 * receiving lines once closed.
 */
package com.fenlazo

import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.ShadowToast

/** FloatWindowUtil is JVM-wide: each test opens its own window; only the first appends lines. */
@RunWith(RobolectricTestRunner::class)
class FloatWindowUtilTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read reflects the views attached through the window manager shadow at that
     * moment.
     */
    private val windows
        get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    @Before
    fun setUp() = startProcess()

    /**
     * Each call builds a fresh activity and hands it to the shared instance.
     */
    private fun show() = FloatWindowUtil.asInstance()
        .showFloatWindow(Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get())

    @Test
    fun windowShowsLinesCollapsesExpandsAndCloses() {
        ShadowSettings.setCanDrawOverlays(true)
        show()
        // No toast is expected when permission is granted.
        assertNull(ShadowToast.getTextOfLatestToast())
        // The window is found by its report view, since other views may also be attached.
        val window = windows.single { it.findViewById<View>(R.id.report) != null }
        val report = window.findViewById<TextView>(R.id.report)
        FloatWindowUtil.asInstance().appendReport("a")
        FloatWindowUtil.asInstance().appendReport("b")
        // Each appended line ends with a newline.
        assertEquals("a\nb\n", report.text.toString())

        window.findViewById<View>(R.id.scale).performClick()
        val dm = app.resources.displayMetrics
        // The collapsed width is 56 dp, rounded the way dip2px rounds: at density 1 that is 56 +
        // 0.5, truncated to 56 px.
        assertEquals((56 * dm.density + 0.5f).toInt(), window.layoutParams.width)
        assertEquals(View.GONE, window.findViewById<View>(R.id.group).visibility)
        assertEquals(View.VISIBLE, window.findViewById<View>(R.id.icon).visibility)

        window.findViewById<View>(R.id.icon).performClick()
        assertEquals(dm.widthPixels, window.layoutParams.width)
        assertEquals(View.VISIBLE, window.findViewById<View>(R.id.group).visibility)
        assertEquals(View.GONE, window.findViewById<View>(R.id.icon).visibility)

        window.findViewById<View>(R.id.close).performClick()
        // After close the view is detached, and a later append must leave the old text unchanged.
        assertFalse(window in windows)
        FloatWindowUtil.asInstance().appendReport("c")
        assertEquals("a\nb\n", report.text.toString())
    }

    @Test
    fun deniedOverlayPermissionIsToasted() {
        ShadowSettings.setCanDrawOverlays(false)
        show()
        // Without permission a toast is shown and no report window is attached.
        assertEquals("请先授予悬浮窗权限", ShadowToast.getTextOfLatestToast())
        assertTrue(windows.none { it.findViewById<View>(R.id.report) != null })
    }
}
