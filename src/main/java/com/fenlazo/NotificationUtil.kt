/*
 * Posts notifications on one channel that open an activity when tapped. The three notify wrappers
 * each pass one extra (a big picture, a large icon or long text) to notify. notify builds the
 * PendingIntent, makes sure the channel exists on API 26 and up, assembles the builder and posts
 * the result. The request code and the notification id both come from the hash of the current time
 * in milliseconds. Because of that, posts made at different moments normally get separate ids and
 * do not replace each other.
 */
package com.fenlazo

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object NotificationUtil {

    /**
     * The same id is used to create the channel and to build each notification, so the two must
     * match.
     */
    const val CHANNEL_ID_NEW_MSG_NOTICE = "channel_id_new_msg_notice"

    /**
     * 支持大图
     * @param context Context
     * @param icon Int
     * @param title String
     * @param content String
     * @param intent Intent
     * @param bigImage Bitmap
     */
    fun notifyWithBigImage(
        context: Context,
        @DrawableRes icon: Int,
        title: String,
        content: String,
        intent: Intent,
        bigImage: Bitmap,
    ) {
        // Only bigImage is set here; largeIcon and bigText stay null.
        notify(context, icon, title, content, intent, bigImage = bigImage)
    }

    /**
     * 支持大图标
     * @param context Context
     * @param icon Int
     * @param title String
     * @param content String
     * @param intent Intent
     * @param largeIcon Bitmap
     */
    fun notifyWithLargeIcon(
        context: Context,
        @DrawableRes icon: Int,
        title: String,
        content: String,
        intent: Intent,
        largeIcon: Bitmap,
    ) {
        notify(context, icon, title, content, intent, largeIcon = largeIcon)
    }

    /**
     * 支持长文本
     * @param context Context
     * @param icon Int
     * @param title String
     * @param content String
     * @param intent Intent
     * @param bigText String
     */
    fun notifyBigText(
        context: Context,
        @DrawableRes icon: Int,
        title: String,
        content: String,
        intent: Intent,
        bigText: String,
    ) {
        notify(context, icon, title, content, intent, bigText = bigText)
    }

    /**
     * When several extras are passed, later steps win: a non-blank bigText replaces the picture
     * style, and largeIcon replaces the icon taken from bigImage.
     */
    fun notify(
        context: Context,
        @DrawableRes icon: Int,
        title: String,
        content: String,
        intent: Intent,
        bigImage: Bitmap? = null,
        largeIcon: Bitmap? = null,
        bigText: String? = null,
    ) {
        // The intent starts an activity: from API 31 with FLAG_IMMUTABLE, below that with
        // FLAG_UPDATE_CURRENT.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A time-based request code gives each post its own PendingIntent, so earlier
            // notifications keep their own intent extras.
            PendingIntent.getActivity(
                context,
                System.currentTimeMillis().hashCode(),
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                System.currentTimeMillis().hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // This runs on every post, and creating a channel whose id already exists leaves the
        // user's settings for it unchanged.
        createNotificationChannel(context)

        // DEFAULT_ALL asks for the default sound, vibration and lights, and the accent color is
        // fixed.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID_NEW_MSG_NOTICE)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(pendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setColor(Color.parseColor("#4547C5"))
        // In the expanded view the picture is shown and its large icon is hidden, while the
        // collapsed view shows the same image as the large icon.
        bigImage?.let { image ->
            builder.setStyle(
                NotificationCompat.BigPictureStyle().bigPicture(image).bigLargeIcon(null)
            )
            builder.setLargeIcon(image)
        }
        largeIcon?.let {
            builder.setLargeIcon(it)
        }
        // A null or blank bigText is ignored.
        if (!bigText.isNullOrBlank()) {
            builder.setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(bigText)
            )
        }
        // Tapping the notification both opens the intent and dismisses it.
        builder.setAutoCancel(true)
        NotificationManagerCompat.from(context)
            .notify(System.currentTimeMillis().hashCode(), builder.build())
    }

    /**
     * The channel name comes from a string resource and its description is the package name. Any
     * Throwable is swallowed so that posting still goes ahead.
     */
    private fun createNotificationChannel(context: Context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    CHANNEL_ID_NEW_MSG_NOTICE, context.getString(R.string.str_new_msg_notice),
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply { description = context.packageName }
                channel.enableVibration(true)
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        } catch (ignore: Throwable) {
        }
    }
}
