/*
 * Checks under Robolectric what NotificationUtil posts: the new-message channel and its name, the
 * title, text, icon and auto-cancel, a tap that opens the given activity, and which style each
 * notify variant applies.
 */
package com.fenlazo

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class NotificationUtilTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    private val intent = Intent(app, UnityPlayerActivity::class.java)
    private val icon = android.R.drawable.ic_dialog_info
    private val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)

    @Before
    fun setUp() = startProcess()

    /**
     * Clears earlier notifications first so single() finds the one this call posted; it fails if
     * the call posts none or several.
     */
    private fun posted(call: NotificationUtil.() -> Unit): Notification {
        manager.cancelAll()
        NotificationUtil.call()
        return shadowOf(manager).allNotifications.single()
    }

    /**
     * The style class name stored in the extras, or null when no style was set.
     */
    private val Notification.template get() = extras.getString(Notification.EXTRA_TEMPLATE)

    @Test
    fun notifyPostsOnTheNewMessageChannel() {
        val n = posted { notify(app, icon, "T", "C", intent) }
        val channel = manager.getNotificationChannel(NotificationUtil.CHANNEL_ID_NEW_MSG_NOTICE)
        // After notify the channel exists and is named from the str_new_msg_notice string.
        assertEquals(app.getString(R.string.str_new_msg_notice), channel.name)
        assertEquals(NotificationUtil.CHANNEL_ID_NEW_MSG_NOTICE, n.channelId)
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("C", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(icon, n.smallIcon.resId)
        assertTrue(n.flags and Notification.FLAG_AUTO_CANCEL != 0)
        assertNull(n.template)
        // The content intent must be an activity PendingIntent aimed at the same component as the
        // intent passed in.
        val pending = shadowOf(n.contentIntent)
        assertTrue(pending.isActivityIntent)
        assertEquals(intent.component, pending.savedIntent.component)
    }

    @Test
    fun belowApi31TheTapStillStartsTheActivity() {
        // SDK_INT is patched to 30 to take the pre-31 PendingIntent path, then set to 35 in
        // finally so later tests don't run at 30.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            assertTrue(shadowOf(posted { notify(app, icon, "T", "C", intent) }.contentIntent).isActivityIntent)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun eachCallGetsItsStyle() {
        var n = posted { notifyWithBigImage(app, icon, "T", "C", intent, bitmap) }
        assertEquals(Notification.BigPictureStyle::class.java.name, n.template)
        // A big-picture notification also carries the bitmap as its large icon.
        assertNotNull(n.getLargeIcon())

        n = posted { notifyWithLargeIcon(app, icon, "T", "C", intent, bitmap) }
        // notifyWithLargeIcon sets the icon but no style.
        assertNull(n.template)
        assertNotNull(n.getLargeIcon())

        n = posted { notifyBigText(app, icon, "T", "C", intent, "long text") }
        assertEquals(Notification.BigTextStyle::class.java.name, n.template)
        assertEquals("long text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())

        // Blank big text gives a plain notification with no style and no large icon.
        n = posted { notifyBigText(app, icon, "T", "C", intent, " ") }
        assertNull(n.template)
        assertNull(n.getLargeIcon())
    }
}
