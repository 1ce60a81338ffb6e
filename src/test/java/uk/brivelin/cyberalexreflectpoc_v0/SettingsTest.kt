package uk.brivelin.cyberalexreflectpoc_v0

import android.Manifest
import android.app.AlarmManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import uk.brivelin.cyberalexreflectpoc_v0.data.ReflectionMethod
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.BackupNudgeFrequency
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.ReminderMode
import uk.brivelin.cyberalexreflectpoc_v0.vm.ReminderReceiver

/** Issue 5: every setting through the Settings screen, the import, and Help. */
@RunWith(AndroidJUnit4::class)
class SettingsTest : AppTest() {
    private val oneTheme = """
        {"themes": [{"id": "t1", "name": "Placement", "createdAt": 1}],
         "groups": [{"id": "g1", "name": "Year 2", "createdAt": 5, "themeIds": ["t1"]}]}
    """

    @Test
    fun defaultMethodAndTimerPresetsReachANewReflection() {
        val vm = launchApp(oneTheme).vm()
        compose.onNodeWithText("Help").performClick()
        compose.onNodeWithText("Methods").assertIsDisplayed()
        Espresso.pressBack()
        compose.onNodeWithText("Settings").performClick()
        compose.onAllNodesWithText("Open notes")[0].performClick()
        compose.onAllNodesWithText("Open notes")[1].performScrollTo().performTextReplacement("45")
        // Text that is not a whole number is not saved.
        compose.onNodeWithText("So what?").performScrollTo().performTextReplacement("ten")
        compose.onNodeWithText("Gibbs: Analysis").performScrollTo().performTextReplacement("300")
        with(vm.state.value) {
            assertEquals(ReflectionMethod.OpenNotes, defaultMethod)
            assertEquals(listOf(45, 300, 300, 120), listOf(timerOpenNotesSeconds, timerWsnSoWhatSeconds, timerGibbsAnalysisSeconds, timerGibbsConclusionSeconds))
        }
        Espresso.pressBack()
        compose.onNodeWithText("Placement").performClick()
        compose.onNodeWithText("New reflection").performClick()
        compose.onNodeWithText("Notes").assertIsDisplayed()
        compose.onNodeWithText("0:45").assertIsDisplayed()
    }

    @Test
    fun remindersAreSwitchedOnWithATimeAndModeThenOff() {
        val scenario = launchApp(oneTheme)
        val vm = scenario.vm()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Remind me to reflect").performScrollTo().performClick()
        scenario.onActivity {
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(it).lastRequestedPermission.requestedPermissions.single())
        }
        assertEquals(ReminderMode.Daily, vm.state.value.reminderMode)
        compose.onNodeWithText("Time (HH:mm)").performScrollTo().performTextReplacement("21:15")
        compose.onNodeWithText("Set time").performClick()
        compose.onAllNodesWithText("Weekly")[0].performScrollTo().performClick()
        val alarm = alarmsByAction().getValue(ReminderReceiver.ACTION_REMINDER)
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.intervalMs)
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(21 to 15, at.get(Calendar.HOUR_OF_DAY) to at.get(Calendar.MINUTE))
        compose.onNodeWithText("Remind me to reflect").performScrollTo().performClick()
        assertEquals(ReminderMode.Off, vm.state.value.reminderMode)
        assertNull(alarmsByAction()[ReminderReceiver.ACTION_REMINDER])
    }

    @Test
    fun nudgeFrequencyIsKeptAcrossARestart() {
        launchApp(oneTheme)
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Monthly").performScrollTo().performClick()
        closeApp()
        assertEquals(BackupNudgeFrequency.Monthly, launchApp().vm().state.value.backupNudgeFrequency)
        assertEquals(AlarmManager.INTERVAL_DAY * 30, alarmsByAction().getValue(ReminderReceiver.ACTION_BACKUP_NUDGE).intervalMs)
    }

    @Test
    fun importReplacesTheStateOrShowsItsError() {
        val vm = launchApp(oneTheme).vm()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("JSON").performScrollTo().performTextInput("{not json")
        compose.onAllNodesWithText("Import")[1].performScrollTo().performClick()
        compose.onNodeWithText("Invalid JSON or schema").performScrollTo().assertIsDisplayed()
        assertEquals(listOf("t1"), vm.state.value.themes.map { it.id })

        compose.onNodeWithText("JSON").performTextReplacement(
            """{"themes": [{"id": "t9", "name": "Imported theme"}], "groups": [{"id": "g9", "name": "Imported group", "themeIds": ["t9"]}]}"""
        )
        compose.onAllNodesWithText("Import")[1].performScrollTo().performClick()
        compose.onNodeWithText("Imported group").assertIsDisplayed()
        compose.onNodeWithText("Imported theme").assertIsDisplayed()
        compose.onNodeWithText("Placement").assertDoesNotExist()
    }
}
