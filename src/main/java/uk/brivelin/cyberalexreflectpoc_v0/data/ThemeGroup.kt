package uk.brivelin.cyberalexreflectpoc_v0.data

/**
 * Holds theme ids rather than Theme objects; nothing stops an id repeating or appearing in several
 * groups.
 */
data class ThemeGroup(
    val id: String,
    val name: String,
    val createdAt: Long,

    // IDs of Theme objects that belong to this group
    val themeIds: List<String>
)
