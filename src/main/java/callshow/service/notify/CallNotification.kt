/*
 * Builds and posts the ongoing call notification, which reopens the call screen when tapped. Every
 * call uses one fixed id, so each post replaces the one before it.
 */
package callshow.service.notify

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import callshow.call.core.TimeUtils
import com.evrenix.calllfga.CallActivity
import com.xy.callshow.vientiane.R

/**
 * CallPresenter.release cancels the notification by this same id.
 */
const val CALL_NOTIFICATION_ID = 1001
private const val CHANNEL_ID = "call"

/**
 * Shows the ongoing call notification: type 1 incoming, 2 active with its time, 3 outgoing.
 */
fun showCallNotification(app: Application, type: Int, phone: String?, seconds: Int = 0) {
    val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Notification channels exist only from Android O on, so the channel is created on each call
    // before notify uses it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "通话", NotificationManager.IMPORTANCE_HIGH))
    }
    // Any type other than 1 or 2 gets the outgoing title. Type 2 adds the elapsed time, so 75
    // seconds shows as 01:15.
    val title = when (type) {
        1 -> "来电"
        2 -> "通话中 " + TimeUtils.formatTime(seconds)
        else -> "呼叫中"
    }
    // The application is not an activity, so the call screen must open in a new task.
    val intent = Intent(app, CallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    val notification = NotificationCompat.Builder(app, CHANNEL_ID)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(title)
        .setContentText(phone)
        .setOngoing(true)
        .setContentIntent(PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_IMMUTABLE))
        .build()
    manager.notify(CALL_NOTIFICATION_ID, notification)
}
