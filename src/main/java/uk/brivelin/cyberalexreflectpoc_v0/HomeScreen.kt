/*
 * Lists every group as a card with its themes, below a header that links to Settings and Help and
 * holds a field for adding a group. A tap on a group row or a theme line navigates through the
 * callback App supplies. Rename hands EditGroupAction the two MutableState holders that drive the
 * rename dialog below. Delete goes straight to the view model. All data comes from the AppState
 * passed in.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import uk.brivelin.cyberalexreflectpoc_v0.data.ThemeGroup
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel.AppState

/** The groups, Ungrouped last, each with its themes; groups are added, renamed and deleted here. */
@Composable
fun HomeScreen(state: AppState, vm: AppViewModel, navigate: (Screen) -> Unit) {
    var newGroupName by remember { mutableStateOf("") }
    val editingGroup = remember { mutableStateOf<ThemeGroup?>(null) }
    val editGroupName = remember { mutableStateOf("") }
    // The map is built once per recomposition, so each card finds its themes by id instead of
    // scanning the theme list for every id.
    val themesById = state.themes.associateBy { it.id }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The header is the first lazy item, so it scrolls away with the list.
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Reflect", Modifier.weight(1f), style = MaterialTheme.typography.headlineMedium)
                TextButton(onClick = { navigate(Screen.Settings) }) { Text("Settings") }
                TextButton(onClick = { navigate(Screen.Help) }) { Text("Help") }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(newGroupName, { newGroupName = it }, Modifier.weight(1f), label = { Text("New group") }, singleLine = true)
                // The field is cleared after the call whatever addGroup makes of the name.
                Button(onClick = { vm.addGroup(newGroupName); newGroupName = "" }, Modifier.padding(start = 8.dp)) { Text("Add group") }
            }
        }
        // Keying by id keeps each card's identity when the sort order or the list changes.
        items(state.groups.sortedWith(GroupSortComparator()), key = { it.id }) { group ->
            CyberCard(Modifier.fillMaxWidth()) {
                // The whole row opens the group, while the Rename and Delete buttons handle their
                // own taps.
                Row(
                    Modifier.fillMaxWidth().clickable(onClick = OpenGroupAction({ navigate(Screen.GroupDetail(it)) }, group)).padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(group.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    TextButton(onClick = EditGroupAction(group, editingGroup, editGroupName)) { Text("Rename") }
                    // Ungrouped is where the themes of a deleted group go, so it is never deleted.
                    if (group.id != AppViewModel.UNGROUPED_ID) {
                        // Delete acts at once, with no confirmation step.
                        TextButton(onClick = { vm.deleteGroup(group.id) }) { Text("Delete") }
                    }
                }
                // Ids with no matching theme are skipped. Each theme opens under this card's group
                // id.
                group.themeIds.mapNotNull(themesById::get).forEach { theme ->
                    Text(
                        theme.name,
                        Modifier.fillMaxWidth()
                            .clickable(onClick = OpenThemeAction({ navigate(Screen.ThemeDetail(group.id, it)) }, theme))
                            .padding(horizontal = 24.dp, vertical = 8.dp)
                    )
                }
            }
        }
    }
    // Save sends the edited name, then clears editingGroup to close the dialog. Dismissing clears
    // it without saving.
    editingGroup.value?.let { group ->
        NameDialog("Rename group", editGroupName, onDismiss = { editingGroup.value = null }) {
            vm.updateGroup(group.id, editGroupName.value)
            editingGroup.value = null
        }
    }
}
