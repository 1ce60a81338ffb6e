/*
 * Starts editing a theme from its menu: it closes the menu, stores the theme as the one being
 * edited and fills the name field with the theme's current name.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.runtime.MutableState
import uk.brivelin.cyberalexreflectpoc_v0.data.Theme

internal class EditThemeAction(
    private val theme: Theme,
    private val menuOpen: MutableState<Boolean>,
    private val editingTheme: MutableState<Theme?>,
    private val editThemeName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpen, false)
        setEditingTheme(editingTheme, theme)
        setEditThemeName(editThemeName, theme.name)
    }
}
