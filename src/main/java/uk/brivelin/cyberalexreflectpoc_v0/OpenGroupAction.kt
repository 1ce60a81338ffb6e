package uk.brivelin.cyberalexreflectpoc_v0

import uk.brivelin.cyberalexreflectpoc_v0.data.ThemeGroup

/** Click action for a group in HomeScreen: onOpenGroup(group.id). */
internal class OpenGroupAction(
    private val onOpenGroup: (String) -> Unit,
    private val group: ThemeGroup
) : () -> Unit {
    override fun invoke() {
        // Passes the id of the group captured at construction.
        onOpenGroup(group.id)
    }
}
