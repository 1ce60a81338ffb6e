/*
 * Closes a menu by writing false into its shared menuOpen state holder.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.runtime.MutableState

internal class CloseMenuAction(private val menuOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpen, false)
    }
}
