/*
 * Opens a menu by writing true into its shared menuOpen state holder.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.runtime.MutableState

internal class OpenMenuAction(private val menuOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpen, true)
    }
}
