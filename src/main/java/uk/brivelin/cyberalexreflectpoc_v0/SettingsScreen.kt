/*
 * Draws the settings page and writes each change through AppViewModel's setters, reading current
 * values back from AppState on every recomposition. Timer fields save on each valid keystroke, the
 * reminder time only on Set time, and switches and choices at once. Turning on a reminder or the
 * backup nudge first asks for notification permission where needed. A JSON import replaces the
 * state through importFromJson and, on success, returns to Home. The same file holds the static
 * help page.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import uk.brivelin.cyberalexreflectpoc_v0.data.ReflectionMethod
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.AppState
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.BackupNudgeFrequency
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.ReminderMode

/** Every setting, each saved through its setter in AppViewModel, and the JSON import. */
@Composable
fun SettingsScreen(state: AppState, vm: AppViewModel, navigate: (Screen) -> Unit) {
    val context = LocalContext.current
    // The result is not read, and the switch's setting is stored whatever the user answers.
    val permissionRequest = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // From Android 13 on, notifications need the user's leave.
    val askForNotifications = {
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) permissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
    // This is a local draft of the time, rebuilt from state whenever the stored time changes.
    // Typing alone saves nothing, and the text goes to setReminderTime exactly as typed.
    var reminderTime by remember(state.reminderTime) { mutableStateOf(state.reminderTime) }
    var importText by remember { mutableStateOf("") }
    var importError by remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Settings", style = MaterialTheme.typography.headlineMedium)
        Text("Default method", style = MaterialTheme.typography.titleMedium)
        // The method picked here is the one ReflectionForm starts a new reflection with.
        ChoiceList(ReflectionMethod.entries, state.defaultMethod, ::methodLabel, vm::setDefaultMethod)

        Text("Timers (seconds)", style = MaterialTheme.typography.titleMedium)
        // with(state) exposes the timer fields directly. Each setter takes a method's full set, so
        // every field passes the others' current values with its own replaced.
        with(state) {
            TimerField("What?", timerWsnWhatSeconds) { vm.updateTimersWSN(it, timerWsnSoWhatSeconds, timerWsnNowWhatSeconds) }
            TimerField("So what?", timerWsnSoWhatSeconds) { vm.updateTimersWSN(timerWsnWhatSeconds, it, timerWsnNowWhatSeconds) }
            TimerField("Now what?", timerWsnNowWhatSeconds) { vm.updateTimersWSN(timerWsnWhatSeconds, timerWsnSoWhatSeconds, it) }
            // The presets must be listed in the same order as prompts(Gibbs), because index i
            // pairs each label with its value and its slot in updateTimersGibbs. E.g. setting
            // Analysis (i = 3) to 90 sends description, feelings, evaluation, 90, conclusion and
            // action plan.
            val gibbs = listOf(
                timerGibbsDescriptionSeconds, timerGibbsFeelingsSeconds, timerGibbsEvaluationSeconds,
                timerGibbsAnalysisSeconds, timerGibbsConclusionSeconds, timerGibbsActionPlanSeconds
            )
            prompts(ReflectionMethod.Gibbs, this).forEachIndexed { i, prompt ->
                TimerField("Gibbs: ${prompt.label}", gibbs[i]) { seconds ->
                    val g = gibbs.toMutableList().also { it[i] = seconds }
                    vm.updateTimersGibbs(g[0], g[1], g[2], g[3], g[4], g[5])
                }
            }
            TimerField("Open notes", timerOpenNotesSeconds, vm::updateTimersOpenNotes)
        }

        Text("Reminders", style = MaterialTheme.typography.titleMedium)
        // Permission is asked only when switching on, and before the setting is saved. Switching
        // off asks nothing.
        SwitchRow("Remind me to reflect", state.remindersEnabled) {
            if (it) askForNotifications()
            vm.setRemindersEnabled(it)
        }
        // Options are labelled with their enum names.
        ChoiceList(ReminderMode.entries, state.reminderMode, { it.name }, vm::setReminderMode)
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(reminderTime, { reminderTime = it }, Modifier.weight(1f), label = { Text("Time (HH:mm)") }, singleLine = true)
            TextButton(onClick = { vm.setReminderTime(reminderTime) }) { Text("Set time") }
        }

        Text("Backup nudge", style = MaterialTheme.typography.titleMedium)
        SwitchRow("Nudge me to back up", state.backupNudgeEnabled) {
            if (it) askForNotifications()
            vm.setBackupNudgeEnabled(it)
        }
        ChoiceList(BackupNudgeFrequency.entries, state.backupNudgeFrequency, { it.name }, vm::setBackupNudgeFrequency)

        Text("Import", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(importText, { importText = it }, Modifier.fillMaxWidth(), label = { Text("JSON") }, minLines = 3)
        Button(onClick = {
            // On success the imported state replaces everything, and Home shows it.
            importError = vm.importFromJson(importText)
            if (importError == null) navigate(Screen.Home)
        }) { Text("Import") }
        // The error text from importFromJson stays under the button until the next attempt, and
        // the JSON text is kept either way.
        importError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/** A preset in seconds; it is saved as soon as the text is a whole number, and not otherwise. */
@Composable
private fun TimerField(label: String, seconds: Int, onSave: (Int) -> Unit) {
    // Keyed on seconds, so the text is rebuilt whenever the stored preset changes, e.g. after an
    // import. Typing "045" over a preset of 30 saves 45, and the field becomes "45" once state
    // carries it. Typing "045" when the preset is already 45 leaves "045" as typed.
    var text by remember(seconds) { mutableStateOf(seconds.toString()) }
    // Text that trims to a non-negative whole number is saved, so " 45 " saves 45. "-5", "4.5" and
    // "" save nothing: the field keeps showing them while the stored preset stays as it was.
    OutlinedTextField(
        text,
        { text = it; it.trim().toIntOrNull()?.takeIf { s -> s >= 0 }?.let(onSave) },
        Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true
    )
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is the toggle and passes !checked to onChange. The Switch gets a null
    // callback, so it only shows the state and the row handles each tap once.
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked, null)
    }
}

/** How the app is used, and its three methods. */
@Composable
fun HelpScreen() {
    // Static text that reads no state, so it has to be updated by hand when the screens or methods
    // change.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Help", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Groups hold themes, and themes hold your reflections. On Home, add a group or open one; in a group, " +
                "add themes and use a theme's menu to rename, move or delete it. Open a theme to write a new " +
                "reflection or read the ones you wrote. Each prompt has a timer: start it, write until it runs " +
                "out, and the time you spent is kept with your answer. Use the back button to go up a level."
        )
        Text("Methods", style = MaterialTheme.typography.titleMedium)
        Text("What? So what? Now what?: describe what happened, what it means, and what you will do next.")
        Text(
            "Gibbs' reflective cycle: description, feelings, evaluation, analysis, conclusion and an action " +
                "plan, one prompt each."
        )
        Text("Open notes: a single free-form prompt.")
        Text(
            "Settings set the default method, each prompt's timer, a daily or weekly reminder, a nudge to back " +
                "up, and import a state saved as JSON."
        )
    }
}
