package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import uk.brivelin.cyberalexreflectpoc_v0.data.Reflection.Entry
import uk.brivelin.cyberalexreflectpoc_v0.data.ReflectionMethod

/** Issue 4: reflections written with each method and a running timer, read back, edited and deleted. */
@RunWith(AndroidJUnit4::class)
class ReflectionTest : AppTest() {
    private val oneTheme = """
        {"settings": {"timerWsnWhatSeconds": 5}, "themes": [{"id": "t1", "name": "Placement", "createdAt": 1}],
         "groups": [{"id": "g1", "name": "Year 2", "createdAt": 5, "themeIds": ["t1"]}]}
    """

    private fun textField(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    private fun save() = compose.onNodeWithText("Save").performScrollTo().performClick()

    @Test
    fun reflectionsAreWrittenWithEachMethodReadEditedAndDeleted() {
        val vm = launchApp(oneTheme).vm()
        compose.onNodeWithText("Placement").performClick()

        // What? So what? Now what?, the default: the first prompt's timer runs 3 of its 5 seconds.
        compose.onNodeWithText("New reflection").performClick()
        textField(0).performTextInput("Ward round")
        textField(1).performTextInput("Saw a patient")
        compose.mainClock.autoAdvance = false
        compose.onAllNodesWithText("Start")[0].performClick()
        compose.mainClock.advanceTimeBy(3_100)
        compose.onNodeWithText("0:02").assertIsDisplayed()
        compose.onNodeWithText("Pause").performClick()
        compose.mainClock.autoAdvance = true
        save()

        // Gibbs with a blank title; a method's change keeps the text of the prompts whose key stays.
        compose.onNodeWithText("New reflection").performClick()
        textField(1).performTextInput("Kept")
        compose.onNodeWithText("Gibbs' reflective cycle").performClick()
        textField(1).performTextInput("Felt nervous")
        compose.onNodeWithText("What? So what? Now what?").performClick()
        compose.onNodeWithText("Kept").assertIsDisplayed()
        compose.onNodeWithText("Gibbs' reflective cycle").performClick()
        save()

        compose.onNodeWithText("New reflection").performClick()
        textField(0).performTextInput("Notes")
        compose.onNodeWithText("Open notes").performClick()
        textField(1).performTextInput("Free text")
        save()

        val byTitle = vm.state.value.reflections.associateBy { it.title }
        assertEquals(ReflectionMethod.WhatSoNow, byTitle.getValue("Ward round").method)
        assertEquals(Entry("what", "Saw a patient", 3), byTitle.getValue("Ward round").entries[0])
        assertEquals(listOf("soWhat", "nowWhat"), byTitle.getValue("Ward round").entries.drop(1).map { it.key })
        assertEquals(ReflectionMethod.Gibbs, byTitle.getValue("Untitled").method)
        assertEquals(
            listOf("description", "feelings", "evaluation", "analysis", "conclusion", "actionPlan"),
            byTitle.getValue("Untitled").entries.map { it.key }
        )
        assertEquals(Entry("description", "Felt nervous", 0), byTitle.getValue("Untitled").entries[0])
        assertEquals(listOf(Entry("notes", "Free text", 0)), byTitle.getValue("Notes").entries)

        // Read back, then edit: id, theme and creation time stay.
        val written = byTitle.getValue("Ward round")
        compose.onNodeWithText("Ward round").performClick()
        compose.onNodeWithText("Saw a patient").assertIsDisplayed()
        compose.onNodeWithText("Time spent: 0:03").assertIsDisplayed()
        compose.onNodeWithText("Edit").performScrollTo().performClick()
        textField(0).performTextReplacement("Ward round, edited")
        textField(2).performTextInput("It went well")
        save()
        compose.onNodeWithText("It went well").assertIsDisplayed()
        val edited = vm.state.value.reflections.first { it.id == written.id }
        assertEquals(written.copy(title = "Ward round, edited", entries = edited.entries), edited)
        assertEquals(Entry("soWhat", "It went well", 0), edited.entries[1])

        compose.onNodeWithText("Delete").performScrollTo().performClick()
        compose.onNodeWithText("New reflection").assertIsDisplayed()
        compose.onNodeWithText("Ward round, edited").assertDoesNotExist()
        assertEquals(listOf("Untitled", "Notes"), vm.state.value.reflections.map { it.title })
    }
}
