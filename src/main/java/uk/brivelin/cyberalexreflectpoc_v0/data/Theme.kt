/*
 * Immutable named theme with an id and creation time, which reflections point to through themeId.
 */
package uk.brivelin.cyberalexreflectpoc_v0.data

data class Theme(
    val id: String,
    val name: String,
    val createdAt: Long
)
