/*
 * Plain write helpers for screen MutableState holders. Each stores its value at once, and whatever
 * reads that holder recomposes, such as the dialog tied to editingTheme or movingTheme.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.runtime.MutableState
import uk.brivelin.cyberalexreflectpoc_v0.data.Theme

/** Setters through which the click actions change the screen state that they are handed. */
internal fun setMenuOpen(menuOpen: MutableState<Boolean>, open: Boolean) {
    menuOpen.value = open
}

internal fun setEditingTheme(editingTheme: MutableState<Theme?>, theme: Theme?) {
    editingTheme.value = theme
}

internal fun setEditThemeName(editThemeName: MutableState<String>, name: String) {
    editThemeName.value = name
}

internal fun setMovingTheme(movingTheme: MutableState<Theme?>, theme: Theme?) {
    movingTheme.value = theme
}

internal fun setMoveTargetGroupId(moveTargetGroupId: MutableState<String>, groupId: String) {
    moveTargetGroupId.value = groupId
}
