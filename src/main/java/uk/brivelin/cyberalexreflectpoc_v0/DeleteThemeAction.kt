/*
 * Click handler that closes the menu first, then passes this theme's id to onDeleteTheme, which
 * decides what deleting means.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.runtime.MutableState
import uk.brivelin.cyberalexreflectpoc_v0.data.Theme

internal class DeleteThemeAction(
    private val onDeleteTheme: (String) -> Unit,
    private val theme: Theme,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpen, false)
        onDeleteTheme(theme.id)
    }
}
