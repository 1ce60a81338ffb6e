package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import uk.brivelin.cyberalexreflectpoc_v0.data.Theme
import uk.brivelin.cyberalexreflectpoc_v0.data.ThemeGroup

/**
 * Menu body for one theme with Edit, Move and Delete items. Each item keeps its click action
 * across recompositions until that action's inputs change.
 */
internal class GroupDetailMenuContent(
    private val theme: Theme,
    private val allGroups: List<ThemeGroup>,
    private val group: ThemeGroup,
    private val onDeleteTheme: (String) -> Unit,
    private val menuOpen: MutableState<Boolean>,
    private val editingTheme: MutableState<Theme?>,
    private val editThemeName: MutableState<String>,
    private val movingTheme: MutableState<Theme?>,
    private val moveTargetGroupId: MutableState<String>,
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(dropdownMenu: ColumnScope, composer: Composer, changedFlags: Int) {
        ComposerKt.sourceInformation(
            composer,
            "C781@34049L232,779@33914L405,789@34493L405,787@34356L580,799@35108L168,797@34973L341:MainActivity.kt#2n52wa",
        )
        // When the composer reports this call can be skipped, the earlier items stay as they are
        // and nothing below runs.
        if (!composer.shouldExecute((changedFlags and 0x11) != 16, changedFlags and 1)) {
            composer.skipToGroupEnd()
            return
        }
        // Paired with traceEventEnd at the bottom, and both run only while a trace is in progress.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                -1839797324,
                changedFlags,
                -1,
                "uk.brivelin.cyberalexreflectpoc_v0.GroupDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:779)",
            )
        }
        val editLabel = `ComposableSingletons$MainActivityKt`.INSTANCE.`getLambda$_1964171388$app`()
        ComposerKt.sourceInformationMarkerStart(
            composer,
            1481303356,
            "CC(remember):MainActivity.kt#9igjgp",
        )
        val changedInvalidate: Boolean = composer.changed(theme)
        // The three remember blocks read stored values in call order, so changing their order
        // would hand each item another item's action.
        val rememberedEdit: Any? = composer.rememberedValue()
        // A new EditThemeAction is built only on first use or when theme changes. menuOpen and the
        // other state holders are not compared, so a kept action keeps the holders it was built
        // with.
        val editRemembered: Any? =
            if (changedInvalidate || rememberedEdit === Composer.Companion.Empty) {
                EditThemeAction(theme, menuOpen, editingTheme, editThemeName)
                    .also { composer.updateRememberedValue(it) }
            } else {
                rememberedEdit
            }
        val editAction: () -> Unit = editRemembered as () -> Unit
        ComposerKt.sourceInformationMarkerEnd(composer)
        AndroidMenu_androidKt.DropdownMenuItem(
            editLabel, editAction, null, null, null, false, null, null, null, composer, 6, 508,
        )
        val moveLabel = `ComposableSingletons$MainActivityKt`.INSTANCE.`getLambda$1144297979$app`()
        ComposerKt.sourceInformationMarkerStart(
            composer,
            1481317737,
            "CC(remember):MainActivity.kt#9igjgp",
        )
        // Uses `or` instead of `||` so every changed check runs and records its input each time.
        val moveInputsChanged: Boolean =
            composer.changed(theme) or composer.changedInstance(allGroups) or composer.changedInstance(group)
        val rememberedMove: Any? = composer.rememberedValue()
        val moveRemembered: Any? =
            if (moveInputsChanged || rememberedMove === Composer.Companion.Empty) {
                    MoveThemeAction(
                        theme,
                        allGroups,
                        menuOpen,
                        movingTheme,
                        group,
                        moveTargetGroupId,
                    )
                    .also { composer.updateRememberedValue(it) }
            } else {
                rememberedMove
            }
        val moveAction: () -> Unit = moveRemembered as () -> Unit
        ComposerKt.sourceInformationMarkerEnd(composer)
        AndroidMenu_androidKt.DropdownMenuItem(
            moveLabel, moveAction, null, null, null, false, null, null, null, composer, 6, 508,
        )
        val deleteLabel = `ComposableSingletons$MainActivityKt`.INSTANCE.`getLambda$_1736154372$app`()
        ComposerKt.sourceInformationMarkerStart(
            composer,
            1481337180,
            "CC(remember):MainActivity.kt#9igjgp",
        )
        // Rebuilt only when onDeleteTheme or theme changes.
        val deleteInputsChanged: Boolean = composer.changed(onDeleteTheme) or composer.changed(theme)
        val rememberedDelete: Any? = composer.rememberedValue()
        val deleteAction =
            if (deleteInputsChanged || rememberedDelete === Composer.Companion.Empty) {
                    DeleteThemeAction(onDeleteTheme, theme, menuOpen).also {
                        composer.updateRememberedValue(it)
                    }
                } else {
                    rememberedDelete
                } as
                () -> Unit
        ComposerKt.sourceInformationMarkerEnd(composer)
        AndroidMenu_androidKt.DropdownMenuItem(
            deleteLabel, deleteAction, null, null, null, false, null, null, null, composer, 6, 508,
        )
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
