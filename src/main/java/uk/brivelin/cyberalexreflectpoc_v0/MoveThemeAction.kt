/*
 * Starts moving a theme from its menu: it closes the menu, records the theme being moved, then
 * preselects a target group id. All three writes go to state holders shared with the caller. With
 * groups A and B and current group A, B is preselected; with only group A, UNGROUPED_ID is
 * preselected.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.runtime.MutableState
import uk.brivelin.cyberalexreflectpoc_v0.data.Theme
import uk.brivelin.cyberalexreflectpoc_v0.data.ThemeGroup
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel

internal class MoveThemeAction(
    private val theme: Theme,
    private val allGroups: List<ThemeGroup>,
    private val menuOpen: MutableState<Boolean>,
    private val movingTheme: MutableState<Theme?>,
    private val group: ThemeGroup,
    private val moveTargetGroupId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpen, false)
        setMovingTheme(movingTheme, theme)
        // Preselect the first group other than the current one, else "ungrouped".
        setMoveTargetGroupId(
            moveTargetGroupId,
            allGroups.firstOrNull { it.id != group.id }?.id ?: AppViewModel.UNGROUPED_ID,
        )
    }
}
