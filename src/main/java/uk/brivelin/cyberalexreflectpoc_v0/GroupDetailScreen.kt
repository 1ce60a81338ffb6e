/*
 * Shows one group's themes and handles adding a theme, renaming one and moving one to another
 * group. Each row is drawn by GroupDetailItemContent, which receives the MutableState holders
 * behind the rename and move dialogs. The dialogs below the list read those same holders. While
 * editingTheme or movingTheme holds a theme, its dialog is shown, and clearing it closes the
 * dialog. Changes go to AppViewModel, and the screen redraws from the state it then receives.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uk.brivelin.cyberalexreflectpoc_v0.data.Theme
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.AppState

/** A group's themes, each row with its menu (GroupDetailItemContent); themes are added here. */
@Composable
fun GroupDetailScreen(state: AppState, vm: AppViewModel, groupId: String, navigate: (Screen) -> Unit) {
    // When no group has this id, the screen draws nothing.
    val group = state.groups.firstOrNull { it.id == groupId } ?: return
    // Themes keep the order of the group's themeIds. An id with no matching theme is skipped
    // rather than treated as an error.
    val themes = group.themeIds.mapNotNull { id -> state.themes.firstOrNull { it.id == id } }
    // These stay MutableState objects, not delegated vars, because they are passed on whole so the
    // row content and the dialogs read and write the same values.
    val editingTheme = remember { mutableStateOf<Theme?>(null) }
    val editThemeName = remember { mutableStateOf("") }
    val movingTheme = remember { mutableStateOf<Theme?>(null) }
    // The move dialog's selection starts on Ungrouped and is not reset here when the dialog
    // closes.
    val moveTargetGroupId = remember { mutableStateOf(AppViewModel.UNGROUPED_ID) }
    var newThemeName by remember { mutableStateOf("") }
    val onOpenTheme: (String) -> Unit = { navigate(Screen.ThemeDetail(groupId, it)) }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(group.name, style = MaterialTheme.typography.headlineMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(newThemeName, { newThemeName = it }, Modifier.weight(1f), label = { Text("New theme") }, singleLine = true)
            // The field is cleared after the call whatever addTheme makes of the name, a blank one
            // included.
            Button(onClick = { vm.addTheme(newThemeName, groupId); newThemeName = "" }, Modifier.padding(start = 8.dp)) { Text("Add theme") }
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // There is one item per theme. Each is keyed by a GroupDetailItemsKey built from a
            // lambda that takes a theme's id and the themes list. The content type wraps
            // GroupDetailItemsDefaultContentType, which returns null for every item.
            items(
                themes.size,
                GroupDetailItemsKey({ (it as Theme).id }, themes),
                GroupDetailItemsContentType(GroupDetailItemsDefaultContentType, themes)
            ) { index ->
                GroupDetailItemContent(
                    themes, onOpenTheme, state.groups, group, vm::deleteTheme,
                    editingTheme, editThemeName, movingTheme, moveTargetGroupId
                ).invoke(this, index)
            }
        }
    }
    // Save commits whatever editThemeName holds at that moment, then clears editingTheme to close
    // the dialog.
    editingTheme.value?.let { theme ->
        NameDialog("Rename theme", editThemeName, onDismiss = { editingTheme.value = null }) {
            vm.updateTheme(theme.id, editThemeName.value)
            editingTheme.value = null
        }
    }
    // associate keeps insertion order, so names.keys lists the groups in GroupSortComparator's
    // order. getValue cannot miss, because every key came from names. Move passes the current
    // selection and then clears movingTheme.
    movingTheme.value?.let { theme ->
        AlertDialog(
            onDismissRequest = { movingTheme.value = null },
            title = { Text("Move theme to") },
            text = {
                val names = state.groups.sortedWith(GroupSortComparator()).associate { it.id to it.name }
                ChoiceList(names.keys.toList(), moveTargetGroupId.value, { names.getValue(it) }) { moveTargetGroupId.value = it }
            },
            confirmButton = {
                TextButton(onClick = { vm.moveThemeToGroup(theme.id, moveTargetGroupId.value); movingTheme.value = null }) { Text("Move") }
            },
            dismissButton = { TextButton(onClick = { movingTheme.value = null }) { Text("Cancel") } }
        )
    }
}
