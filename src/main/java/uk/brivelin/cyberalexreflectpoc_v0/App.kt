/*
 * Builds the app's content: one AppViewModel supplies the state that every screen reads, and a
 * local Screen value chooses which screen is drawn. Screens move the view by calling navigate,
 * which replaces that value. System back and the save actions step through up instead, so going
 * back follows the nesting of groups, themes and reflections. Writes go through the view model,
 * and screens redraw from the state flow it exposes.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import androidx.activity.compose.BackHandler
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import uk.brivelin.cyberalexreflectpoc_v0.ui.theme.BriveLinTheme
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel

/** The whole app: the current Screen over the view model's state; the system back goes up one level. */
@Composable
fun App() {
    BriveLinTheme {
        // viewModel() returns the same instance across recompositions, so every screen shares one
        // state.
        val vm: AppViewModel = viewModel()
        val state by vm.state.collectAsState()
        // Navigation is this one value and there is no back stack, so going back is computed by up
        // rather than remembered.
        var screen by remember { mutableStateOf<Screen>(Screen.Home) }
        val navigate: (Screen) -> Unit = { screen = it }
        // This is disabled on Home, so a back press there falls through to the system. Elsewhere
        // it moves one level up, e.g. EditReflection(g, t, r) becomes ReflectionDetail(g, t, r).
        BackHandler(enabled = screen != Screen.Home) { screen = up(screen) }
        // BriveLinTheme draws no Surface, so text takes its colour from here.
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground) {
            // s is a stable copy of the delegated screen, so the smart casts to each subtype hold
            // inside the branches.
            when (val s = screen) {
                Screen.Home -> HomeScreen(state, vm, navigate)
                is Screen.GroupDetail -> GroupDetailScreen(state, vm, s.groupId, navigate)
                is Screen.ThemeDetail -> ThemeDetailScreen(state, s.groupId, s.themeId, navigate)
                is Screen.NewReflection -> ReflectionForm(state, null) { title, method, entries ->
                    vm.addReflection(s.themeId, title, method, entries)
                    // Saving a new reflection returns to the theme's list instead of leaving the
                    // form on screen.
                    navigate(Screen.ThemeDetail(s.groupId, s.themeId))
                }
                is Screen.ReflectionDetail -> ReflectionDetailScreen(state, vm, s, navigate)
                is Screen.EditReflection -> state.reflections.firstOrNull { it.id == s.reflectionId }?.let { r ->
                    ReflectionForm(state, r) { title, method, entries ->
                        vm.updateReflection(r.id, title, method, entries)
                        // After an edit, up leads back to the reflection's detail view.
                        navigate(up(s))
                    }
                }
                Screen.Settings -> SettingsScreen(state, vm, navigate)
                Screen.Help -> HelpScreen()
            }
        }
    }
}

/** The screen one level above: reflections sit in their theme, themes in their group, the rest on Home. */
private fun up(screen: Screen): Screen = when (screen) {
    is Screen.ThemeDetail -> Screen.GroupDetail(screen.groupId)
    is Screen.NewReflection -> Screen.ThemeDetail(screen.groupId, screen.themeId)
    is Screen.ReflectionDetail -> Screen.ThemeDetail(screen.groupId, screen.themeId)
    is Screen.EditReflection -> Screen.ReflectionDetail(screen.groupId, screen.themeId, screen.reflectionId)
    else -> Screen.Home
}
