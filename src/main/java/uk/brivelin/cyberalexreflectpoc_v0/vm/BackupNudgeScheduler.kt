/*
 * Turns the backup-nudge settings into one repeating alarm, or into none.
 */
package uk.brivelin.cyberalexreflectpoc_v0.vm

import android.app.AlarmManager
import android.content.Context
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.AppState
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.BackupNudgeFrequency

/** Keeps the nudge to back up scheduled with AlarmManager at the chosen frequency, or cancelled. */
object BackupNudgeScheduler {
    /**
     * Cancels first, so each call replaces the earlier alarm and calling it again with the same
     * state changes nothing. The first nudge fires one full interval after the call; e.g. Weekly
     * gives 7 × INTERVAL_DAY.
     */
    fun sync(context: Context, state: AppState) {
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pending = ReminderReceiver.pendingIntent(context, ReminderReceiver.ACTION_BACKUP_NUDGE)
        alarms.cancel(pending)
        if (!state.backupNudgeEnabled) return
        val days = when (state.backupNudgeFrequency) {
            BackupNudgeFrequency.Daily -> 1
            BackupNudgeFrequency.Weekly -> 7
            BackupNudgeFrequency.Fortnightly -> 14
            // Months are fixed day counts, 30 here and 182 for BiAnnually, not calendar months.
            BackupNudgeFrequency.Monthly -> 30
            BackupNudgeFrequency.BiAnnually -> 182
        }
        val interval = AlarmManager.INTERVAL_DAY * days
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pending)
    }
}
