/*
 * Receives the alarms' broadcasts and shows one notification per kind, which opens MainActivity
 * when tapped. pendingIntent builds the broadcast that the schedulers both set and cancel with.
 */
package uk.brivelin.cyberalexreflectpoc_v0.vm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import uk.brivelin.cyberalexreflectpoc_v0.MainActivity
import uk.brivelin.cyberalexreflectpoc_v0.R

/** Posts the notification for the alarms that ReminderScheduler and BackupNudgeScheduler set. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any action other than the backup nudge, ACTION_REMINDER included, produces the
        // reflection reminder.
        val nudge = intent.action == ACTION_BACKUP_NUDGE
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from API 26 onward. Creating one with the same id on every alarm does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val open = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(if (nudge) "Time to back up" else "Time to reflect")
            .setContentText(if (nudge) "Back up your reflections so that they are kept safe." else "Take a few minutes to write a reflection.")
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // Each kind has a fixed id, so a new reminder replaces an unread one, while a nudge and a
        // reminder can show together.
        manager.notify(if (nudge) 2 else 1, notification)
    }

    companion object {
        const val CHANNEL_ID = "reminders"
        const val ACTION_REMINDER = "uk.brivelin.cyberalexreflectpoc_v0.REMINDER"
        const val ACTION_BACKUP_NUDGE = "uk.brivelin.cyberalexreflectpoc_v0.BACKUP_NUDGE"

        /**
         * Both kinds use request code 0, but their actions differ, so they are separate
         * PendingIntents. An equal action and target match an existing PendingIntent, which is how
         * cancel finds the alarm set earlier.
         */
        fun pendingIntent(context: Context, action: String): PendingIntent = PendingIntent.getBroadcast(
            context, 0, Intent(context, ReminderReceiver::class.java).setAction(action),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
