/*
 * Keeps the app's whole state in one JSON file in private storage, and rebuilds it at start-up or
 * from imported text. Both load and importFromJson pass the parsed object to parseRoot. parseRoot
 * reads each setting with its own default, then reads themes and reflections, and finally passes
 * groups through normalizeGroups so that every known theme sits in a group. save writes the same
 * shape back: settings are nested, and groups, themes and reflections are root arrays. Parsing
 * also accepts older layouts: flat settings, older timer key names, and reflections with separate
 * what/so what/now what fields.
 */
package uk.brivelin.cyberalexreflectpoc_v0.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.AppState
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.BackupNudgeFrequency
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.ReminderMode
import java.io.File
import java.util.UUID

/**
 * Fixed id of the catch-all group; ensureUngrouped adds it when absent, and normalizeGroups puts
 * any theme that no group lists into it.
 */
private const val UNGROUPED_ID = "ungrouped"

class JsonStore(private val ctx: Context) {

    /**
     * One file holds everything; save rewrites it whole and load reads it whole.
     */
    private val file = File(ctx.filesDir, "brivelin_reflect_state.json")

    fun load(): AppState {
        if (!file.exists()) return defaultStateWithGroups()

        // A read failure becomes an empty string, so it reaches the blank check below and also
        // yields defaults.
        val raw = runCatching { file.readText() }.getOrDefault("")
        if (raw.isBlank()) return defaultStateWithGroups()

        // An unparsable file falls back to defaults; a copy of it is kept beside it, so the next
        // save does not destroy what it held.
        val root = runCatching { JSONObject(raw) }.getOrElse {
            // With overwrite set, only the most recent unreadable content is kept beside the state
            // file.
            file.copyTo(File(ctx.filesDir, "brivelin_reflect_state.unreadable.json"), overwrite = true)
            return defaultStateWithGroups()
        }
        return parseRoot(root)
    }

    /** Returns null if invalid. */
    fun importFromJson(raw: String): AppState? {
        // Unlike load, a bad import neither falls back to defaults nor keeps a copy; the caller
        // gets null and decides.
        val root = runCatching { JSONObject(raw) }.getOrElse { return null }
        // parseRoot reads almost every field through opt getters with fallbacks, so well-formed
        // JSON of the wrong shape usually gives a mostly defaulted state rather than null.
        return runCatching { parseRoot(root) }.getOrNull()

}

/**
 * Builds the inverse of parseRoot; enums are stored by name so the valueOf lookups in parsing can
 * map them back.
 */
fun save(state: AppState) {
    val root = JSONObject()
    // Parsing never reads this number; it tells layouts apart by whether a settings object or an
    // entries array is present.
    root.put("schema", 3)

    val settingsObj = JSONObject().apply {
        put("defaultMethod", state.defaultMethod.name)
        put("timerWsnWhatSeconds", state.timerWsnWhatSeconds)
        put("timerWsnSoWhatSeconds", state.timerWsnSoWhatSeconds)
        put("timerWsnNowWhatSeconds", state.timerWsnNowWhatSeconds)
        put("timerOpenNotesSeconds", state.timerOpenNotesSeconds)
        put("timerGibbsDescriptionSeconds", state.timerGibbsDescriptionSeconds)
        put("timerGibbsFeelingsSeconds", state.timerGibbsFeelingsSeconds)
        put("timerGibbsEvaluationSeconds", state.timerGibbsEvaluationSeconds)
        put("timerGibbsAnalysisSeconds", state.timerGibbsAnalysisSeconds)
        put("timerGibbsConclusionSeconds", state.timerGibbsConclusionSeconds)
        put("timerGibbsActionPlanSeconds", state.timerGibbsActionPlanSeconds)
        put("remindersEnabled", state.remindersEnabled)
        put("reminderMode", state.reminderMode.name)
        put("reminderTime", state.reminderTime)
        put("backupNudgeEnabled", state.backupNudgeEnabled)
        put("backupNudgeFrequency", state.backupNudgeFrequency.name)
    }

    root.put("settings", settingsObj)

    val groupsArr = JSONArray()
    state.groups.forEach { g ->
        groupsArr.put(
            JSONObject().apply {
                put("id", g.id)
                put("name", g.name)
                put("createdAt", g.createdAt)
                val ids = JSONArray()
                // Theme ids are written in list order, so the order within a group survives a save
                // and load.
                g.themeIds.forEach { ids.put(it) }
                put("themeIds", ids)
            }
        )
    }
    root.put("groups", groupsArr)

    val themesArr = JSONArray()
    state.themes.forEach { t ->
        themesArr.put(
            JSONObject().apply {
                put("id", t.id)
                put("name", t.name)
                put("createdAt", t.createdAt)
            }
        )
    }
    root.put("themes", themesArr)

    val reflectionsArr = JSONArray()
    state.reflections.forEach { r ->
        reflectionsArr.put(
            JSONObject().apply {
                put("id", r.id)
                put("themeId", r.themeId)
                put("title", r.title)
                put("createdAt", r.createdAt)
                put("method", r.method.name)

                val entriesArr = JSONArray()
                r.entries.forEach { e ->
                    entriesArr.put(
                        JSONObject().apply {
                            put("key", e.key)
                            put("text", e.text)
                            put("seconds", e.seconds)
                        }
                    )
                }
                put("entries", entriesArr)
            }
        )
    }
    root.put("reflections", reflectionsArr)

    // A failed write is swallowed, so the caller gets no signal and the earlier file content may
    // remain; toString(2) indents by two spaces.
    runCatching { file.writeText(root.toString(2)) }
}

private fun parseRoot(root: JSONObject): AppState {
    // Older files hold the settings keys at the root, so falling back to the root object reads
    // them without conversion.
    val settingsObj = root.optJSONObject("settings") ?: root

    // A missing or unknown method name gives WhatSoNow through toMethodOrDefault.
    val defaultMethod = settingsObj.optString("defaultMethod", ReflectionMethod.WhatSoNow.name)
        .toMethodOrDefault(ReflectionMethod.WhatSoNow)

    // Tries the current key, then the older key, then 180; for example, a file with only
    // timerWhatSeconds set to 240 yields 240.
    val timerWsnWhatSeconds = settingsObj.optInt("timerWsnWhatSeconds", settingsObj.optInt("timerWhatSeconds", 180))
    val timerWsnSoWhatSeconds = settingsObj.optInt("timerWsnSoWhatSeconds", settingsObj.optInt("timerSoWhatSeconds", 300))
    val timerWsnNowWhatSeconds = settingsObj.optInt("timerWsnNowWhatSeconds", settingsObj.optInt("timerNowWhatSeconds", 180))

    val timerOpenNotesSeconds = settingsObj.optInt("timerOpenNotesSeconds", 600)

    val timerGibbsDescriptionSeconds = settingsObj.optInt("timerGibbsDescriptionSeconds", 120)
    val timerGibbsFeelingsSeconds = settingsObj.optInt("timerGibbsFeelingsSeconds", 120)
    val timerGibbsEvaluationSeconds = settingsObj.optInt("timerGibbsEvaluationSeconds", 120)
    val timerGibbsAnalysisSeconds = settingsObj.optInt("timerGibbsAnalysisSeconds", 240)
    val timerGibbsConclusionSeconds = settingsObj.optInt("timerGibbsConclusionSeconds", 120)
    val timerGibbsActionPlanSeconds = settingsObj.optInt("timerGibbsActionPlanSeconds", 180)

    val remindersEnabled = settingsObj.optBoolean("remindersEnabled", false)
    val reminderMode = settingsObj.optString("reminderMode", ReminderMode.Daily.name)
        .toReminderModeOrDefault(ReminderMode.Daily)
    // The time is taken as stored text, with no format check here.
    val reminderTime = settingsObj.optString("reminderTime", "09:00")

    val backupNudgeEnabled = settingsObj.optBoolean("backupNudgeEnabled", true)
    // A missing or unknown frequency name gives Weekly.
    val backupNudgeFrequency = runCatching { BackupNudgeFrequency.valueOf(settingsObj.optString("backupNudgeFrequency")) }
        .getOrDefault(BackupNudgeFrequency.Weekly)

    // Themes must be parsed before groups, because normalizeGroups needs the full list of theme
    // ids.
    val themes = parseThemes(root.optJSONArray("themes"))
    val reflections = parseReflections(root.optJSONArray("reflections"))

    // Groups are stored at the root (not inside settings).
    val groups = normalizeGroups(
        groups = parseGroups(root.optJSONArray("groups")),
        themes = themes
    )

    return AppState(
        groups = groups,
        themes = themes,
        reflections = reflections,
        defaultMethod = defaultMethod,
        timerWsnWhatSeconds = timerWsnWhatSeconds,
        timerWsnSoWhatSeconds = timerWsnSoWhatSeconds,
        timerWsnNowWhatSeconds = timerWsnNowWhatSeconds,
        timerOpenNotesSeconds = timerOpenNotesSeconds,
        timerGibbsDescriptionSeconds = timerGibbsDescriptionSeconds,
        timerGibbsFeelingsSeconds = timerGibbsFeelingsSeconds,
        timerGibbsEvaluationSeconds = timerGibbsEvaluationSeconds,
        timerGibbsAnalysisSeconds = timerGibbsAnalysisSeconds,
        timerGibbsConclusionSeconds = timerGibbsConclusionSeconds,
        timerGibbsActionPlanSeconds = timerGibbsActionPlanSeconds,
        remindersEnabled = remindersEnabled,
        reminderMode = reminderMode,
        reminderTime = reminderTime,
        backupNudgeEnabled = backupNudgeEnabled,
        backupNudgeFrequency = backupNudgeFrequency
    )
}

/**
 * Returns groups in which every theme id refers to a parsed theme, and every parsed theme appears
 * in at least one group.
 */
private fun normalizeGroups(groups: List<ThemeGroup>, themes: List<Theme>): List<ThemeGroup> {
    val themeIds = themes.map { it.id }
    val themeIdSet = themeIds.toSet()

    // If no groups exist, create one group containing all themes + Ungrouped.
    if (groups.isEmpty()) {
        val groupId = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        // With no stored groups, every theme goes into a fresh "Group 1", and ensureUngrouped then
        // appends an empty Ungrouped group.
        return ensureUngrouped(listOf(ThemeGroup(id = groupId, name = "Group 1", createdAt = now, themeIds = themeIds)))
    }

    // Strip unknown theme IDs, then ensure every theme is assigned.
    val stripped = groups.map { g ->
        g.copy(themeIds = g.themeIds.filter { it in themeIdSet })
    }

    // A theme listed by two groups stays in both; only themes no group lists are treated as
    // missing.
    val assigned = stripped.flatMap { it.themeIds }.toSet()
    // Example: themes a, b and c with one group listing a and x; stripping leaves that group with
    // a, so b and c are missing.
    val missing = themeIds.filterNot { it in assigned }

    // Missing themes are added to the Ungrouped group, whether it was stored or just appended;
    // distinct drops repeats if the themes list holds an id twice.
    return ensureUngrouped(stripped).map { g ->
        if (g.id == UNGROUPED_ID) g.copy(themeIds = (g.themeIds + missing).distinct()) else g
    }
}

private fun ensureUngrouped(list: List<ThemeGroup>): List<ThemeGroup> {
    if (list.any { it.id == UNGROUPED_ID }) return list
    // Appended last, with createdAt 0 as a fixed value rather than a real time.
    return list + ThemeGroup(id = UNGROUPED_ID, name = "Ungrouped", createdAt = 0L, themeIds = emptyList())
}

private fun defaultStateWithGroups(): AppState {
    // A new random id is made on each call, so every fallback to defaults gets a different first
    // group id.
    val groupId = UUID.randomUUID().toString()
    val now = System.currentTimeMillis()
    val initialGroups = listOf(
        ThemeGroup(id = groupId, name = "Group 1", createdAt = now, themeIds = emptyList()),
        ThemeGroup(id = UNGROUPED_ID, name = "Ungrouped", createdAt = 0L, themeIds = emptyList())
    )
    // Every field other than groups takes AppState's own defaults.
    return AppState(groups = initialGroups)
}

private fun parseGroups(arr: JSONArray?): List<ThemeGroup> {
    if (arr == null) return emptyList()
    val out = mutableListOf<ThemeGroup>()
    for (i in 0 until arr.length()) {
        // Elements that are not objects are skipped without notice.
        val o = arr.optJSONObject(i) ?: continue
        val themeIds = mutableListOf<String>()
        val ids = o.optJSONArray("themeIds")
        // A group without a themeIds array gets an empty list; ids that match no theme are removed
        // later by normalizeGroups.
        if (ids != null) {
            for (j in 0 until ids.length()) themeIds.add(ids.optString(j))
        }
        out.add(
            ThemeGroup(
                id = o.optString("id"),
                name = o.optString("name"),
                createdAt = o.optLong("createdAt", System.currentTimeMillis()),
                themeIds = themeIds
            )
        )
    }
    return out
}

private fun parseThemes(arr: JSONArray?): List<Theme> {
    if (arr == null) return emptyList()
    val out = mutableListOf<Theme>()
    for (i in 0 until arr.length()) {
        val o = arr.optJSONObject(i) ?: continue
        out.add(
            Theme(
                id = o.optString("id"),
                name = o.optString("name"),
                createdAt = o.optLong("createdAt", System.currentTimeMillis())
            )
        )
    }
    return out
}

private fun parseReflections(arr: JSONArray?): List<Reflection> {
    if (arr == null) return emptyList()
    val out = mutableListOf<Reflection>()

    for (i in 0 until arr.length()) {
        val o = arr.optJSONObject(i) ?: continue

        val methodStr = o.optString("method", "")

        // New schema (entries array)
        if (o.has("entries")) {
            // An unknown or empty method name gives WhatSoNow.
            val method = methodStr.toMethodOrDefault(ReflectionMethod.WhatSoNow)
            val entries = parseEntries(o.optJSONArray("entries"))
            out.add(
                Reflection(
                    id = o.optString("id"),
                    themeId = o.optString("themeId"),
                    title = o.optString("title"),
                    createdAt = o.optLong("createdAt", System.currentTimeMillis()),
                    method = method,
                    entries = entries
                )
            )
            continue
        }

        // Backwards-compat: old What/So what/Now what schema -> convert to entries
        val whatText = o.optString("whatText", "")
        val soWhatText = o.optString("soWhatText", "")
        val nowWhatText = o.optString("nowWhatText", "")
        val whatSeconds = o.optInt("whatSeconds", 0)
        val soWhatSeconds = o.optInt("soWhatSeconds", 0)
        val nowWhatSeconds = o.optInt("nowWhatSeconds", 0)

        // These keys name the three steps in the converted entries; theme ids of reflections are
        // not checked against the themes here.
        val entries = listOf(
            Reflection.Entry("what", whatText, whatSeconds),
            Reflection.Entry("soWhat", soWhatText, soWhatSeconds),
            Reflection.Entry("nowWhat", nowWhatText, nowWhatSeconds),
        )

        out.add(
            Reflection(
                id = o.optString("id"),
                themeId = o.optString("themeId"),
                title = o.optString("title"),
                createdAt = o.optLong("createdAt", System.currentTimeMillis()),
                method = ReflectionMethod.WhatSoNow,
                entries = entries
            )
        )
    }
    return out
}

/**
 * Keeps entries in order, skips elements that are not objects, and gives zero seconds when none is
 * stored.
 */
private fun parseEntries(arr: JSONArray?): List<Reflection.Entry> {
    if (arr == null) return emptyList()
    val out = mutableListOf<Reflection.Entry>()
    for (i in 0 until arr.length()) {
        val o = arr.optJSONObject(i) ?: continue
        out.add(
            Reflection.Entry(
                key = o.optString("key"),
                text = o.optString("text"),
                seconds = o.optInt("seconds", 0)
            )
        )
    }
    return out
}

private fun String.toReminderModeOrDefault(fallback: ReminderMode): ReminderMode =
    try {
        // valueOf matches the exact, case-sensitive constant name; any other string, including an
        // empty one, gives the fallback.
        ReminderMode.valueOf(this)
    } catch (_: Exception) {
        fallback
    }

private fun String.toMethodOrDefault(fallback: ReflectionMethod): ReflectionMethod =
    try {
        // Like the reminder lookup, any name that is not an exact constant returns the fallback
        // instead of throwing.
        ReflectionMethod.valueOf(this)
    } catch (_: Exception) {
        fallback
    }
}
