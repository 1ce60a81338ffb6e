package uk.brivelin.cyberalexreflectpoc_v0

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import uk.brivelin.cyberalexreflectpoc_v0.data.ReflectionMethod
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.ReminderMode
import uk.brivelin.cyberalexreflectpoc_v0.vm.ReminderReceiver

/** Issue 2: the start on a saved state, Home's groups, the way up and down, reminders and the nudge. */
@RunWith(AndroidJUnit4::class)
class HomeTest : AppTest() {
    // The older layout: settings at the file's root and a reflection in the What/So what/Now what schema.
    private val olderState = """
        {"defaultMethod": "Gibbs", "timerWhatSeconds": 42, "remindersEnabled": true, "reminderMode": "Weekly",
         "reminderTime": "07:30", "backupNudgeEnabled": false,
         "themes": [{"id": "t1", "name": "Placement", "createdAt": 1}, {"id": "t2", "name": "Loose", "createdAt": 2}],
         "groups": [{"id": "g1", "name": "Year 2", "createdAt": 5, "themeIds": ["t1", "gone"]}],
         "reflections": [{"id": "r1", "themeId": "t1", "title": "First ward", "createdAt": 10,
                          "whatText": "Met the team", "whatSeconds": 65, "soWhatText": "Felt welcome"}]}
    """

    @Test
    fun savedOlderStateLoadsAndOpensDownToAReflectionAndBackUp() {
        val state = launchApp(olderState).vm().state.value
        assertEquals(ReflectionMethod.Gibbs, state.defaultMethod)
        assertEquals(42, state.timerWsnWhatSeconds)
        // Unknown theme ids are dropped; a theme in no group goes to Ungrouped.
        assertEquals(listOf("t1"), state.groups.first { it.id == "g1" }.themeIds)
        assertEquals(listOf("t2"), state.groups.first { it.id == "ungrouped" }.themeIds)
        assertNull(alarmsByAction()[ReminderReceiver.ACTION_BACKUP_NUDGE])

        compose.onNodeWithText("Placement").performClick()
        compose.onNodeWithText("First ward").performClick()
        compose.onNodeWithText("Met the team").assertIsDisplayed()
        compose.onNodeWithText("Felt welcome").assertIsDisplayed()
        compose.onNodeWithText("Time spent: 1:05").assertIsDisplayed()
        Espresso.pressBack()
        compose.onNodeWithText("New reflection").assertIsDisplayed()
        Espresso.pressBack()
        compose.onNodeWithText("Year 2").assertIsDisplayed()
        compose.onNodeWithText("Add theme").assertIsDisplayed()
        Espresso.pressBack()
        compose.onNodeWithText("Add group").assertIsDisplayed()
        compose.onNodeWithText("Year 2").performClick()
        compose.onNodeWithText("Add theme").assertIsDisplayed()
    }

    @Test
    fun groupsAreAddedRenamedAndDeleted() {
        val vm = launchApp(olderState).vm()
        compose.onNodeWithText("New group").performTextInput("  Year 3 ")
        compose.onNodeWithText("Add group").performClick()
        compose.onNodeWithText("Add group").performClick()
        compose.onNodeWithText("Year 3").assertIsDisplayed()
        compose.onNodeWithText("New Group").assertIsDisplayed()
        // Sorted by creation, Ungrouped last.
        assertEquals(listOf("Year 2", "Year 3", "New Group", "Ungrouped"), vm.state.value.groups.sortedWith(GroupSortComparator()).map { it.name })

        compose.onAllNodesWithText("Rename")[0].performClick()
        compose.onNodeWithText("Name").assert(hasText("Year 2"))
        compose.onNodeWithText("Name").performTextReplacement("Year Two")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Year Two").assertIsDisplayed()
        compose.onAllNodesWithText("Rename")[1].performClick()
        compose.onNodeWithText("Name").performTextReplacement(" ")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Group").assertIsDisplayed()

        // Deleting a group sends its themes to Ungrouped, which itself offers no delete.
        compose.onAllNodesWithText("Delete")[0].performClick()
        compose.onNodeWithText("Year Two").assertDoesNotExist()
        // Three groups are left and Ungrouped has no Delete.
        assertEquals(2, compose.onAllNodesWithText("Delete").fetchSemanticsNodes().size)
        assertEquals(listOf("t2", "t1"), vm.state.value.groups.first { it.id == "ungrouped" }.themeIds)
    }

    @Test
    fun remindersAndTheNudgeAreScheduledAndCancelledAndTheReceiverPosts() {
        val vm = launchApp(olderState).vm()
        val weekly = alarmsByAction().getValue(ReminderReceiver.ACTION_REMINDER)
        assertEquals(AlarmManager.INTERVAL_DAY * 7, weekly.intervalMs)
        val at = Calendar.getInstance().apply { timeInMillis = weekly.triggerAtMs }
        assertEquals(7 to 30, at.get(Calendar.HOUR_OF_DAY) to at.get(Calendar.MINUTE))

        // Text that does not parse is taken as 09:00.
        vm.setReminderTime("half past")
        vm.setReminderMode(ReminderMode.Daily)
        val daily = alarmsByAction().getValue(ReminderReceiver.ACTION_REMINDER)
        assertEquals(AlarmManager.INTERVAL_DAY, daily.intervalMs)
        at.timeInMillis = daily.triggerAtMs
        assertEquals(9 to 0, at.get(Calendar.HOUR_OF_DAY) to at.get(Calendar.MINUTE))
        vm.setRemindersEnabled(false)
        assertNull(alarmsByAction()[ReminderReceiver.ACTION_REMINDER])

        vm.setBackupNudgeEnabled(true)
        val nudge = alarmsByAction().getValue(ReminderReceiver.ACTION_BACKUP_NUDGE)
        assertEquals(AlarmManager.INTERVAL_DAY * 7, nudge.intervalMs)

        // The alarm goes off: the receiver from the manifest posts the notification.
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        alarms.fireAlarm(nudge)
        shadowOf(Looper.getMainLooper()).idle()
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(listOf("Time to back up"), notifications.activeNotifications.map { it.notification.extras.getString("android.title") })

        vm.setBackupNudgeEnabled(false)
        assertNull(alarmsByAction()[ReminderReceiver.ACTION_BACKUP_NUDGE])
    }
}
