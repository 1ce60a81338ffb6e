package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import uk.brivelin.cyberalexreflectpoc_v0.data.Theme
import uk.brivelin.cyberalexreflectpoc_v0.data.ThemeGroup

/**
 * Menu body for one theme with Edit, Move and Delete items. Each item keeps its click action
 * across recompositions until that action's inputs change.
 */
internal class GroupDetailMenuContent(
    private val theme: Theme,
    private val allGroups: List<ThemeGroup>,
    private val group: ThemeGroup,
    private val onDeleteTheme: (String) -> Unit,
    private val menuOpen: MutableState<Boolean>,
    private val editingTheme: MutableState<Theme?>,
    private val editThemeName: MutableState<String>,
    private val movingTheme: MutableState<Theme?>,
    private val moveTargetGroupId: MutableState<String>,
) {
    @Composable
    fun invoke(dropdownMenu: ColumnScope) {
        // The three remember blocks read stored values in call order, so changing their order
        // would hand each item another item's action.
        // A new EditThemeAction is built only on first use or when theme changes. menuOpen and the
        // other state holders are not compared, so a kept action keeps the holders it was built
        // with.
        val editAction = remember(theme) { EditThemeAction(theme, menuOpen, editingTheme, editThemeName) }
        DropdownMenuItem(text = { Text("Edit") }, onClick = editAction)
        val moveAction = remember(theme, allGroups, group) {
            MoveThemeAction(
                theme,
                allGroups,
                menuOpen,
                movingTheme,
                group,
                moveTargetGroupId,
            )
        }
        DropdownMenuItem(text = { Text("Move") }, onClick = moveAction)
        // Rebuilt only when onDeleteTheme or theme changes.
        val deleteAction = remember(onDeleteTheme, theme) { DeleteThemeAction(onDeleteTheme, theme, menuOpen) }
        DropdownMenuItem(text = { Text("Delete") }, onClick = deleteAction)
    }
}
