/*
 * Shared building blocks for the screens: the card that frames each list row, a rename dialog and
 * a radio list. None of them keeps state of its own. Callers own the values and learn of every
 * change through callbacks or a MutableState they pass in. That lets the same pieces serve groups,
 * themes, methods and settings alike.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Accent for icons on cards. */
val CyberGreen = Color(0xFF34D399)

/** The card that holds one list row: BriveLinTheme's panel colour with its outline. */
@Composable
fun CyberCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Container colour and border come from the colour scheme, so changing the scheme restyles
    // every card at once.
    Card(
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        content = content
    )
}

/** A dialog that edits one name; Save hands the name on, Cancel or a tap outside closes it. */
@Composable
fun NameDialog(title: String, name: MutableState<String>, onDismiss: () -> Unit, onSave: () -> Unit) {
    // The text field writes straight into the caller's MutableState, so onSave reads the edited
    // text from there. Cancel does not restore the earlier text.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(name.value, { name.value = it }, label = { Text("Name") }, singleLine = true) },
        confirmButton = { TextButton(onClick = onSave) { Text("Save") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

/** One radio row an option, each labelled; a tap on the row selects it. */
@Composable
fun <T> ChoiceList(options: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    Column {
        // Both the row and its radio button call onSelect, so a tap on either selects. Selection
        // is by equality: if selected is not among options no button is checked, and an empty list
        // draws nothing.
        options.forEach { option ->
            Row(Modifier.fillMaxWidth().clickable { onSelect(option) }, verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = option == selected, onClick = { onSelect(option) })
                Text(label(option))
            }
        }
    }
}
