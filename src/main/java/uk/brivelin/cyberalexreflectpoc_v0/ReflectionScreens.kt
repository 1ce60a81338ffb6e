/*
 * Covers reflections themselves: each method's prompts with their timer presets, a theme's list of
 * reflections, the form that writes or edits one, and the read-only view. prompts is the single
 * source of each method's keys, labels and presets. The form saves entries under those keys, and
 * the detail view maps keys back to labels through it, so a changed key stops matching saved
 * entries. Saving and deleting go through callbacks and AppViewModel, and navigation through the
 * callback App passes in.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import uk.brivelin.cyberalexreflectpoc_v0.data.Reflection
import uk.brivelin.cyberalexreflectpoc_v0.data.ReflectionMethod
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.AppState

/** One prompt of a method: the key of its entry, its label and its timer preset in seconds. */
data class Prompt(val key: String, val label: String, val seconds: Int)

/**
 * Builds a fresh list on every call with presets read from the current settings, so a changed
 * preset shows at once in an open form. Entry keys must stay fixed, because saved entries are
 * matched by them.
 */
fun prompts(method: ReflectionMethod, s: AppState): List<Prompt> = when (method) {
    ReflectionMethod.WhatSoNow -> listOf(
        Prompt("what", "What?", s.timerWsnWhatSeconds),
        Prompt("soWhat", "So what?", s.timerWsnSoWhatSeconds),
        Prompt("nowWhat", "Now what?", s.timerWsnNowWhatSeconds),
    )
    ReflectionMethod.Gibbs -> listOf(
        Prompt("description", "Description", s.timerGibbsDescriptionSeconds),
        Prompt("feelings", "Feelings", s.timerGibbsFeelingsSeconds),
        Prompt("evaluation", "Evaluation", s.timerGibbsEvaluationSeconds),
        Prompt("analysis", "Analysis", s.timerGibbsAnalysisSeconds),
        Prompt("conclusion", "Conclusion", s.timerGibbsConclusionSeconds),
        Prompt("actionPlan", "Action plan", s.timerGibbsActionPlanSeconds),
    )
    ReflectionMethod.OpenNotes -> listOf(Prompt("notes", "Notes", s.timerOpenNotesSeconds))
}

fun methodLabel(method: ReflectionMethod) = when (method) {
    ReflectionMethod.WhatSoNow -> "What? So what? Now what?"
    ReflectionMethod.Gibbs -> "Gibbs' reflective cycle"
    ReflectionMethod.OpenNotes -> "Open notes"
}

/**
 * Minutes and zero-padded seconds, with no hours split out: 125 gives "2:05" and 3600 gives
 * "60:00".
 */
private fun formatSeconds(seconds: Int) = "%d:%02d".format(seconds / 60, seconds % 60)

/**
 * Uses the device's default locale and time zone with a 24-hour clock, and builds a new formatter
 * on each call.
 */
private fun formatDate(epochMs: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(epochMs))

/** A theme's reflections, newest first, and the way to write a new one. */
@Composable
fun ThemeDetailScreen(state: AppState, groupId: String, themeId: String, navigate: (Screen) -> Unit) {
    // A missing theme draws nothing.
    val theme = state.themes.firstOrNull { it.id == themeId } ?: return
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(theme.name, style = MaterialTheme.typography.headlineMedium)
        Button(onClick = { navigate(Screen.NewReflection(groupId, themeId)) }) { Text("New reflection") }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only this theme's reflections, newest createdAt first, keyed by id so rows keep
            // their identity as the list changes.
            items(state.reflections.filter { it.themeId == themeId }.sortedByDescending { it.createdAt }, key = { it.id }) { r ->
                CyberCard(Modifier.fillMaxWidth().clickable { navigate(Screen.ReflectionDetail(groupId, themeId, r.id)) }) {
                    Text(r.title, Modifier.padding(start = 12.dp, top = 12.dp, end = 12.dp), style = MaterialTheme.typography.titleMedium)
                    Text(formatDate(r.createdAt), Modifier.padding(12.dp), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * The form for a new reflection ([initial] null) and for editing one: a title, the method and its
 * prompts, each with a timer that counts down from its preset. The seconds spent on a prompt go in
 * its entry; texts and seconds are kept by key, so changing the method keeps the prompts that stay.
 */
@Composable
fun ReflectionForm(state: AppState, initial: Reflection?, onSave: (String, ReflectionMethod, List<Reflection.Entry>) -> Unit) {
    // These are seeded from initial only when first remembered, so later changes to initial are
    // not picked up.
    var title by remember { mutableStateOf(initial?.title ?: "") }
    var method by remember { mutableStateOf(initial?.method ?: state.defaultMethod) }
    // texts and spent map prompt keys to the answer and to the seconds spent, pre-filled from the
    // entries being edited.
    val texts = remember { mutableStateMapOf<String, String>().apply { initial?.entries?.forEach { put(it.key, it.text) } } }
    val spent = remember { mutableStateMapOf<String, Int>().apply { initial?.entries?.forEach { put(it.key, it.seconds) } } }
    // At most one prompt's timer runs. Prompt is a data class, so running == prompt still holds
    // for the equal Prompt rebuilt on each recomposition.
    var running by remember { mutableStateOf<Prompt?>(null) }
    val prompts = prompts(method, state)
    // The running prompt's timer ticks each second until it is paused or its preset is used up.
    LaunchedEffect(running) {
        // The effect is keyed on running, so starting another prompt, pausing or changing the
        // method cancels this loop. A tick is added only after a full second, so a pause
        // mid-second drops that part. E.g. a 60-second preset with 58 spent ticks twice, then
        // running goes null and the button reads Start again. If spent is already at or past the
        // preset, the loop stops at once.
        val prompt = running ?: return@LaunchedEffect
        while ((spent[prompt.key] ?: 0) < prompt.seconds) {
            delay(1000)
            spent[prompt.key] = (spent[prompt.key] ?: 0) + 1
        }
        running = null
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("Title") }, singleLine = true)
        // Changing the method stops any running timer. Texts and seconds of the old method's
        // prompts stay in the maps, so switching back restores them.
        ChoiceList(ReflectionMethod.entries, method, ::methodLabel) { method = it; running = null }
        prompts.forEach { prompt ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(prompt.label, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                // Shows the time left, clamped at zero when spent exceeds a preset lowered since:
                // a preset of 30 with 45 spent shows 0:00.
                Text(formatSeconds((prompt.seconds - (spent[prompt.key] ?: 0)).coerceAtLeast(0)))
                TextButton(onClick = { running = if (running == prompt) null else prompt }) { Text(if (running == prompt) "Pause" else "Start") }
            }
            OutlinedTextField(texts[prompt.key] ?: "", { texts[prompt.key] = it }, Modifier.fillMaxWidth(), minLines = 3)
        }
        // Only the current method's prompts become entries, in prompt order. An empty answer is
        // saved as "", an unstarted timer as 0, and the title as typed.
        Button(onClick = { onSave(title, method, prompts.map { Reflection.Entry(it.key, texts[it.key] ?: "", spent[it.key] ?: 0) }) }) {
            Text("Save")
        }
    }
}

/** One reflection as written: each prompt's text and the time spent on it; edit or delete it. */
@Composable
fun ReflectionDetailScreen(state: AppState, vm: AppViewModel, screen: Screen.ReflectionDetail, navigate: (Screen) -> Unit) {
    // Draws nothing once the reflection is gone, which covers the moment between delete and
    // navigation.
    val r = state.reflections.firstOrNull { it.id == screen.reflectionId } ?: return
    // Keys map to labels through the method's current prompts, and an entry whose key none of them
    // has shows its raw key.
    val labels = prompts(r.method, state).associate { it.key to it.label }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(r.title, style = MaterialTheme.typography.headlineMedium)
        Text("${methodLabel(r.method)} · ${formatDate(r.createdAt)}", style = MaterialTheme.typography.bodySmall)
        r.entries.forEach { e ->
            Text(labels[e.key] ?: e.key, style = MaterialTheme.typography.titleMedium)
            Text(e.text)
            // This shows time spent, not time left.
            Text("Time spent: ${formatSeconds(e.seconds)}", style = MaterialTheme.typography.bodySmall)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { navigate(Screen.EditReflection(screen.groupId, screen.themeId, r.id)) }) { Text("Edit") }
            // Deletes first, then returns to the theme's list.
            OutlinedButton(onClick = { vm.deleteReflection(r.id); navigate(Screen.ThemeDetail(screen.groupId, screen.themeId)) }) { Text("Delete") }
        }
    }
}
