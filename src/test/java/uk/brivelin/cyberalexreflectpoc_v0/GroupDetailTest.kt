package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Issue 3: a group's themes, added, opened, renamed, moved and deleted through each row's menu. */
@RunWith(AndroidJUnit4::class)
class GroupDetailTest : AppTest() {
    private val twoGroups = """
        {"settings": {}, "themes": [{"id": "t1", "name": "Placement", "createdAt": 1}],
         "groups": [{"id": "g1", "name": "Year 2", "createdAt": 5, "themeIds": ["t1"]},
                    {"id": "g2", "name": "Year 3", "createdAt": 6, "themeIds": []}],
         "reflections": [{"id": "r1", "themeId": "t1", "title": "First ward", "createdAt": 10, "method": "OpenNotes",
                          "entries": [{"key": "notes", "text": "Busy", "seconds": 4}]}]}
    """

    @Test
    fun themesAreAddedOpenedRenamedMovedAndDeleted() {
        val vm = launchApp(twoGroups).vm()
        compose.onNodeWithText("Year 2").performClick()
        compose.onNodeWithText("Placement").assertIsDisplayed()
        compose.onNodeWithText("New theme").performTextInput("Wards")
        compose.onNodeWithText("Add theme").performClick()
        compose.onNodeWithText("Add theme").performClick()
        compose.onNodeWithText("Wards").assertIsDisplayed()
        compose.onNodeWithText("New Theme").assertIsDisplayed()

        compose.onNodeWithText("Wards").performClick()
        compose.onNodeWithText("New reflection").assertIsDisplayed()
        Espresso.pressBack()

        // Edit is prefilled with the theme's name; a blank name gives "Theme".
        compose.onAllNodesWithContentDescription("More options")[0].performClick()
        compose.onNodeWithText("Edit").performClick()
        compose.onNodeWithText("Name").assert(hasText("Placement")).performTextReplacement("Clinical")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Clinical").assertIsDisplayed()
        compose.onAllNodesWithContentDescription("More options")[2].performClick()
        compose.onNodeWithText("Edit").performClick()
        compose.onNodeWithText("Name").performTextReplacement("")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Theme").assertIsDisplayed()

        // Move preselects the first other group; the theme leaves this group for that one.
        val wardsId = vm.state.value.themes.first { it.name == "Wards" }.id
        compose.onAllNodesWithContentDescription("More options")[1].performClick()
        compose.onNodeWithText("Move").performClick()
        compose.onNodeWithText("Move").performClick()
        compose.onNodeWithText("Wards").assertDoesNotExist()
        assertEquals(listOf(wardsId), vm.state.value.groups.first { it.id == "g2" }.themeIds)

        // A deleted theme's reflections go too.
        compose.onAllNodesWithContentDescription("More options")[0].performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Clinical").assertDoesNotExist()
        assertEquals(emptyList<Any>(), vm.state.value.reflections)
        Espresso.pressBack()
        compose.onNodeWithText("Year 3").performClick()
        compose.onNodeWithText("Wards").assertIsDisplayed()
    }
}
