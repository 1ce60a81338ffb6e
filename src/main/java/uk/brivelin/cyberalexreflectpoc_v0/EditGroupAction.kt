package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.runtime.MutableState

import uk.brivelin.cyberalexreflectpoc_v0.data.ThemeGroup

/** Edit action for a group in HomeScreen: starts editing it, prefilled with its current name. */
internal class EditGroupAction(
    private val group: ThemeGroup,
    private val editingGroup: MutableState<ThemeGroup?>,
    private val editGroupName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Prefills from the captured group; later typing changes only editGroupName, not
        // group.name.
        editingGroup.value = group
        editGroupName.value = group.name
    }
}
