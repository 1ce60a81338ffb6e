/*
 * Keeps the app's whole data set as one immutable AppState in a StateFlow: theme groups, themes,
 * reflections, the default method, timer presets, and reminder and backup-nudge settings. The
 * state is loaded from JsonStore when the view model is built. Most edits go through mutate, which
 * applies a copy-based transform, restores the reserved ungrouped group, publishes the result and
 * saves a snapshot on viewModelScope. Reminder and backup-nudge edits, and imports, also resync
 * both background schedulers after saving. moveThemeToGroup and importFromJson set the state
 * directly rather than through mutate.
 */
package uk.brivelin.cyberalexreflectpoc_v0.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import uk.brivelin.cyberalexreflectpoc_v0.data.JsonStore
import uk.brivelin.cyberalexreflectpoc_v0.data.Reflection
import uk.brivelin.cyberalexreflectpoc_v0.data.ReflectionMethod
import uk.brivelin.cyberalexreflectpoc_v0.data.Theme
import uk.brivelin.cyberalexreflectpoc_v0.data.ThemeGroup

class AppViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Every field has a default, so AppState() is a complete empty state; edits make new copies
     * rather than changing this one.
     */
    data class AppState(
        val groups: List<ThemeGroup> = emptyList(),
        val themes: List<Theme> = emptyList(),
        val reflections: List<Reflection> = emptyList(),
        val defaultMethod: ReflectionMethod = ReflectionMethod.WhatSoNow,

        // Timer presets (seconds)
        val timerWsnWhatSeconds: Int = 180,
        val timerWsnSoWhatSeconds: Int = 300,
        val timerWsnNowWhatSeconds: Int = 180,
        val timerOpenNotesSeconds: Int = 600,

        // Gibbs defaults (seconds)
        val timerGibbsDescriptionSeconds: Int = 120,
        val timerGibbsFeelingsSeconds: Int = 120,
        val timerGibbsEvaluationSeconds: Int = 120,
        val timerGibbsAnalysisSeconds: Int = 240,
        val timerGibbsConclusionSeconds: Int = 120,
        val timerGibbsActionPlanSeconds: Int = 180,

        // Reminders
        val remindersEnabled: Boolean = false,
        val reminderMode: ReminderMode = ReminderMode.Off,
        val reminderTime: String = "09:00",
        val backupNudgeEnabled: Boolean = true,
        val backupNudgeFrequency: BackupNudgeFrequency = BackupNudgeFrequency.Weekly
    )

    /**
     * setRemindersEnabled and setReminderMode keep Off and remindersEnabled = false together.
     */
    enum class ReminderMode { Daily, Weekly, Off }

    enum class BackupNudgeFrequency { Daily, Weekly, Fortnightly, Monthly, BiAnnually }

    private val store = JsonStore(app)

    /**
     * Loaded synchronously during construction, so the first value observers see already holds the
     * stored data and the ungrouped group.
     */
    private val _state = MutableStateFlow(ensureUngrouped(store.load()))
    val state: StateFlow<AppState> = _state.asStateFlow()

    /**
     * Reserved group id: deleteGroup refuses it, and addTheme and moveThemeToGroup fall back to it
     * when the target group is unknown.
     */
    companion object { const val UNGROUPED_ID: String = "ungrouped" }

    init {
        // Brings the schedulers in line with the stored settings at startup, even if no setting
        // changes later.
        syncBackgroundSchedules(_state.value)
    }

    fun load() {
        _state.value = ensureUngrouped(store.load())
        syncBackgroundSchedules(_state.value)
    }

    private fun persist() {
        // The snapshot is taken before launching, so the save writes the state as it was at this
        // call.
        val snapshot = _state.value
        viewModelScope.launch { store.save(snapshot) }
    }

    private fun persistAndSyncBackgroundWork() {
        val snapshot = _state.value
        viewModelScope.launch {
            store.save(snapshot)
            syncBackgroundSchedules(snapshot)
        }
    }

    /** Apply state mutation, then save + emit. */
    private fun mutate(syncBackgroundWork: Boolean = false, block: AppState.() -> AppState) {
        // ensureUngrouped runs after the block, so a transform that drops the ungrouped group
        // still publishes it again.
        _state.value = ensureUngrouped(_state.value.block())
        if (syncBackgroundWork) {
            persistAndSyncBackgroundWork()
        } else {
            persist()
        }
    }

    /**
     * If the ungrouped group is missing, it is appended last with createdAt 0. For example, groups
     * [A] become [A, Ungrouped], and a state that already has it is returned as is.
     */
    private fun ensureUngrouped(s: AppState): AppState {
        val hasUngrouped = s.groups.any { it.id == UNGROUPED_ID }
        if (hasUngrouped) return s
        val ungrouped = ThemeGroup(
            id = UNGROUPED_ID,
            name = "Ungrouped",
            createdAt = 0L,
            themeIds = emptyList()
        )
        return s.copy(groups = s.groups + ungrouped)
    }

    private fun syncBackgroundSchedules(snapshot: AppState) {
        ReminderScheduler.sync(getApplication(), snapshot)
        BackupNudgeScheduler.sync(getApplication(), snapshot)
    }

    fun addGroup(name: String) {
        // A blank or whitespace-only name becomes "New Group"; each call adds a group with a fresh
        // random id.
        val n = name.trim().ifBlank { "New Group" }
        mutate {
            copy(
                groups = groups + ThemeGroup(
                    id = UUID.randomUUID().toString(),
                    name = n,
                    createdAt = System.currentTimeMillis(),
                    themeIds = emptyList()
                )
            )
        }
    }

    fun updateGroup(groupId: String, newName: String) {
        val n = newName.trim().ifBlank { "Group" }
        // An unknown groupId leaves the groups unchanged, but the state is still saved.
        mutate { copy(groups = groups.map { if (it.id == groupId) it.copy(name = n) else it }) }
    }

    fun deleteGroup(groupId: String) {
        if (groupId == UNGROUPED_ID) return
        mutate {
            // An unknown id returns the state unchanged from the transform.
            val toDelete = groups.firstOrNull { it.id == groupId } ?: return@mutate this
            val movedThemeIds = toDelete.themeIds
            val newGroups = groups
                .filterNot { it.id == groupId }
                .map { g -> if (g.id == UNGROUPED_ID) g.copy(themeIds = (g.themeIds + movedThemeIds).distinct()) else g }
            copy(groups = newGroups)
        }
    }

    fun addTheme(name: String, groupId: String = UNGROUPED_ID) {
        val n = name.trim().ifBlank { "New Theme" }
        // The id and timestamp are fixed before mutate, so the theme and its group link share the
        // same id.
        val t = Theme(
            id = UUID.randomUUID().toString(),
            name = n,
            createdAt = System.currentTimeMillis()
        )
        mutate {
            // A groupId that matches no group, including the default, places the theme in
            // Ungrouped.
            val targetGroupId = if (groups.any { it.id == groupId }) groupId else UNGROUPED_ID
            val newGroups = groups.map { g ->
                if (g.id == targetGroupId) g.copy(themeIds = (g.themeIds + t.id).distinct()) else g
            }
            copy(themes = themes + t, groups = newGroups)
        }
    }

    fun updateTheme(theme: Theme) {
        // Only the id and name of the given theme are used; its other fields are ignored.
        updateTheme(theme.id, theme.name)
    }

    fun updateTheme(themeId: String, newName: String) {

        val n = newName.trim().ifBlank { "Theme" }
        mutate { copy(themes = themes.map { if (it.id == themeId) it.copy(name = n) else it }) }
    }

    fun deleteTheme(themeId: String) {
        mutate {
            val newThemes = themes.filterNot { it.id == themeId }
            // The theme is unlinked from every group, and all reflections that belong to it are
            // deleted as well.
            val newGroups = groups.map { g -> g.copy(themeIds = g.themeIds.filterNot { it == themeId }) }
            val newReflections = reflections.filterNot { it.themeId == themeId }
            copy(themes = newThemes, groups = newGroups, reflections = newReflections)
        }
    }

    fun moveThemeToGroup(themeId: String, toGroupId: String) {
        // Reads the current state directly and strips the theme from every group that lists it, so
        // the theme ends up in one group only.
        val s = _state.value
        val newGroups = s.groups.map { g ->
            if (g.themeIds.contains(themeId)) g.copy(themeIds = g.themeIds.filterNot { it == themeId })
            else g
        }.toMutableList()

        var idx = newGroups.indexOfFirst { it.id == toGroupId }
        // Falls back to Ungrouped. idx stays negative only if that group is absent too, and then
        // the theme is left in no group.
        if (idx < 0) idx = newGroups.indexOfFirst { it.id == UNGROUPED_ID }
        if (idx >= 0) {
            val target = newGroups[idx]
            newGroups[idx] = target.copy(themeIds = (target.themeIds + themeId).distinct())
        }

        // Only groups change here, so the state is saved without a background resync.
        _state.value = s.copy(groups = newGroups)
        persist()
    }

    fun addReflection(reflection: Reflection) {
        // Appends without checking ids, so adding a reflection whose id already exists keeps both
        // entries.
        mutate { copy(reflections = reflections + reflection) }
    }

    fun addReflection(
        themeId: String,
        title: String,
        method: ReflectionMethod,
        entries: List<Reflection.Entry>
    ) {

        val t = title.trim().ifBlank { "Untitled" }
        // themeId is not checked against the existing themes.
        addReflection(
            Reflection(
                id = UUID.randomUUID().toString(),
                themeId = themeId,
                title = t,
                createdAt = System.currentTimeMillis(),
                method = method,
                entries = entries
            )
        )
    }

    fun updateReflection(reflection: Reflection) {
        // Replaces the whole stored reflection that has a matching id; if no id matches, the list
        // is unchanged.
        mutate { copy(reflections = reflections.map { if (it.id == reflection.id) reflection else it }) }
    }

    fun updateReflection(
        reflectionId: String,
        title: String,
        method: ReflectionMethod,
        entries: List<Reflection.Entry>
    ) {
        val t = title.trim().ifBlank { "Untitled" }
        mutate {
            // Preserve themeId, id, createdAt
            copy(reflections = reflections.map {
                if (it.id == reflectionId) it.copy(title = t, method = method, entries = entries) else it
            })
        }
    }

    fun deleteReflection(reflectionId: String) {
        mutate { copy(reflections = reflections.filterNot { it.id == reflectionId }) }
    }

    fun setDefaultMethod(method: ReflectionMethod) {
        mutate { copy(defaultMethod = method) }
    }

    /**
     * The values are stored as given, with no range or sign check.
     */
    fun updateTimersWSN(what: Int, soWhat: Int, nowWhat: Int) {
        mutate {
            copy(
                timerWsnWhatSeconds = what,
                timerWsnSoWhatSeconds = soWhat,
                timerWsnNowWhatSeconds = nowWhat
            )
        }
    }

    fun updateTimersOpenNotes(seconds: Int) {
        mutate { copy(timerOpenNotesSeconds = seconds) }
    }

    /**
     * The parameters map in order to the description, feelings, evaluation, analysis, conclusion
     * and action plan timers.
     */
    fun updateTimersGibbs(
        d: Int,
        f: Int,
        e: Int,
        a: Int,
        c: Int,
        ap: Int
    ) {
        mutate {
            copy(
                timerGibbsDescriptionSeconds = d,
                timerGibbsFeelingsSeconds = f,
                timerGibbsEvaluationSeconds = e,
                timerGibbsAnalysisSeconds = a,
                timerGibbsConclusionSeconds = c,
                timerGibbsActionPlanSeconds = ap
            )
        }
    }

    fun setRemindersEnabled(enabled: Boolean) {
        mutate(syncBackgroundWork = true) {
            copy(
                remindersEnabled = enabled,
                reminderMode = when {
                    !enabled -> ReminderMode.Off
                    reminderMode == ReminderMode.Off -> ReminderMode.Daily
                    else -> reminderMode
                }
            )
        }
    }

    fun setReminderMode(mode: ReminderMode) {
        mutate(syncBackgroundWork = true) {
            copy(
                remindersEnabled = if (mode == ReminderMode.Off) false else remindersEnabled,
                reminderMode = mode
            )
        }
    }

    fun setReminderTime(time: String) {
        mutate(syncBackgroundWork = true) {
            // Only blank input is replaced with the 09:00 default; any other text is stored
            // without format checks.
            copy(reminderTime = time.trim().ifBlank { "09:00" })
        }
    }

    fun setBackupNudgeEnabled(enabled: Boolean) {
        mutate(syncBackgroundWork = true) {
            copy(backupNudgeEnabled = enabled)
        }
    }

    fun setBackupNudgeFrequency(freq: BackupNudgeFrequency) {
        mutate(syncBackgroundWork = true) {
            copy(backupNudgeFrequency = freq)
        }
    }

    /** Import from JSON via store; returns error string or null on success. */
    fun importFromJson(raw: String): String? {
        // If the store returns null, the current state is left untouched and the message is
        // returned.
        val imported = store.importFromJson(raw) ?: return "Invalid JSON or schema"
        // The imported data replaces the entire state, including all settings, and is then saved
        // and the schedules resynced.
        _state.value = ensureUngrouped(imported)
        persistAndSyncBackgroundWork()
        return null
    }
}
