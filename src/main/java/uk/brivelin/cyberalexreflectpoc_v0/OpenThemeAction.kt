package uk.brivelin.cyberalexreflectpoc_v0

import uk.brivelin.cyberalexreflectpoc_v0.data.Theme

/**
 * Click handler that reports this theme's id to onOpenTheme.
 * Click action for a theme in HomeScreen: onOpenTheme(theme.id).
 */
internal class OpenThemeAction(private val onOpenTheme: (String) -> Unit, private val theme: Theme) :
    () -> Unit {
    override fun invoke() {
        // Passes the id of the theme captured at construction.
        onOpenTheme(theme.id)
    }
}
