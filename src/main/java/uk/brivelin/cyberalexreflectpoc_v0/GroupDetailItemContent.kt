/*
 * Renders one theme row of the group detail list. It looks up the theme by index and shows its
 * name in a clickable card with a per-row dropdown menu. The class holds the screen's shared edit
 * and move state holders and passes them, with the theme, to GroupDetailMenuContent when the menu
 * content is composed.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import uk.brivelin.cyberalexreflectpoc_v0.data.Theme
import uk.brivelin.cyberalexreflectpoc_v0.data.ThemeGroup

/** Item content for the themes list in GroupDetailScreen: a card with the theme name and an actions menu. */
class GroupDetailItemContent(
    private val items: List<Theme>,
    private val onOpenTheme: (String) -> Unit,
    private val allGroups: List<ThemeGroup>,
    private val group: ThemeGroup,
    private val onDeleteTheme: (String) -> Unit,
    private val editingTheme: MutableState<Theme?>,
    private val editThemeName: MutableState<String>,
    private val movingTheme: MutableState<Theme?>,
    private val moveTargetGroupId: MutableState<String>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this throws, so the list must be sized from this same
        // items list.
        val theme = items[index]
        // Per-row state: it survives recompositions of this item, starts closed, and resets when
        // the item leaves composition.
        val menuOpen = remember { mutableStateOf(false) }
        CyberCard(modifier = Modifier.fillMaxWidth()) {
            // The remember key recreates OpenThemeAction only when the callback or theme changes.
            // Clickable comes before padding, so the padded area is clickable too.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = remember(onOpenTheme, theme) { OpenThemeAction(onOpenTheme, theme) })
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Weight 1f takes the leftover width, which pushes the menu button to the row's
                // end.
                Text(text = theme.name, modifier = Modifier.weight(1f))
                // No keys are needed because menuOpen is itself remembered for this row.
                IconButton(onClick = remember { OpenMenuAction(menuOpen) }) {
                    Icon(Icons.Default.MoreVert, "More options", tint = CyberGreen)
                }
                // Reading menuOpen.value here recomposes the row whenever the flag changes.
                DropdownMenu(expanded = menuOpen.value, onDismissRequest = remember { CloseMenuAction(menuOpen) }) {
                    // Invoked with the DropdownMenu's scope as this.
                    GroupDetailMenuContent(
                        theme, allGroups, group, onDeleteTheme,
                        menuOpen, editingTheme, editThemeName, movingTheme, moveTargetGroupId
                    ).invoke(this)
                }
            }
        }
    }
}
