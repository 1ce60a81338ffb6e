/*
 * Immutable record of one reflection under a theme, holding its method and its keyed, timed text
 * entries.
 */
package uk.brivelin.cyberalexreflectpoc_v0.data

data class Reflection(
    val id: String,
    val themeId: String,
    val title: String,
    val createdAt: Long,
    val method: ReflectionMethod,
    val entries: List<Entry>
) {
    data class Entry(
        val key: String,
        val text: String,
        val seconds: Int
    )
}
