/*
 * Defines a closed set of screen values, so a when over them can be exhaustive; each data class
 * carries its group id plus any theme and reflection ids below it.
 */
package uk.brivelin.cyberalexreflectpoc_v0

sealed interface Screen {
    data object Home : Screen
    data object Settings : Screen

    // Group hierarchy
    data class GroupDetail(val groupId: String) : Screen

    // Theme hierarchy
    data class ThemeDetail(val groupId: String, val themeId: String) : Screen

    // Reflection hierarchy
    data class NewReflection(val groupId: String, val themeId: String) : Screen
    /**
     * Carries the same three ids as ReflectionDetail, so only the type tells editing from viewing.
     */
    data class EditReflection(val groupId: String, val themeId: String, val reflectionId: String) : Screen
    data class ReflectionDetail(val groupId: String, val themeId: String, val reflectionId: String) : Screen

    data object Help : Screen
}
