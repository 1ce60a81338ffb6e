package uk.brivelin.cyberalexreflectpoc_v0

import uk.brivelin.cyberalexreflectpoc_v0.data.Theme

/**
 * Click handler that reports this theme's id to onOpenTheme.
 */
internal class OpenThemeAction(private val onOpenTheme: (String) -> Unit, private val theme: Theme) :
    () -> Unit {
    override fun invoke() {
        onOpenTheme(theme.id)
    }
}
