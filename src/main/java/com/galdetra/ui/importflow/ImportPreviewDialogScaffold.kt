/*
 * Lays out the import preview as a Scaffold: a top bar with a fixed title and a close button, and
 * a body built by ImportPreviewContent. Every callback and state holder from the caller is passed
 * through unchanged. The body therefore reads and writes state owned by the caller, and the close
 * button calls onDismiss directly. Nothing is remembered or computed here, so recomposition
 * depends entirely on the holders the caller supplies.
 */
package com.galdetra.ui.importflow

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galdetra.data.parser.WarJsonParser
import kotlinx.coroutines.CoroutineScope

/**
 * The edited values (name, name error, event type, date, adjusted event, picker visibility, match
 * checks and roster) arrive as MutableState holders rather than plain values. That lets
 * ImportPreviewContent write changes back where the caller can see them. ImportPreviewContent
 * returns a function of the Scaffold padding, which is called at once inside the content slot.
 */
@Composable
internal fun ImportPreviewDialogScaffold(
    onDismiss: () -> Unit,
    parsed: WarJsonParser.ParsedEvent,
    viewModel: ImportViewModel,
    pendingImportId: String,
    onSaved: (String) -> Unit,
    scope: CoroutineScope,
    nameState: MutableState<String>,
    nameErrorState: MutableState<Boolean>,
    eventTypeState: MutableState<EventType>,
    todayMillis: Long,
    selectedDateMillisState: MutableState<Long?>,
    adjustedParsedState: MutableState<WarJsonParser.ParsedEvent>,
    showDatePickerState: MutableState<Boolean>,
    matchStatesState: MutableState<List<MatchCheckState>>,
    rosterState: MutableState<List<RosterRow>>
) {
    // The Scaffold's padding goes on to the content, so the body is inset below the top bar.
    Scaffold(
        topBar = { ImportPreviewTopBar(onDismiss) },
        content = { padding ->
            ImportPreviewContent(
                parsed = parsed,
                viewModel = viewModel,
                pendingImportId = pendingImportId,
                onSaved = onSaved,
                scope = scope,
                name = nameState,
                nameError = nameErrorState,
                eventType = eventTypeState,
                todayMillis = todayMillis,
                selectedDateMillis = selectedDateMillisState,
                adjustedParsed = adjustedParsedState,
                showDatePicker = showDatePickerState,
                matchStates = matchStatesState,
                roster = rosterState
            )(padding)
        }
    )
}

/**
 * The opt-in is required because the Material3 TopAppBar is marked experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ImportPreviewTopBar(onDismiss: () -> Unit) {
    // The title is a fixed string, and the only action is the navigation icon.
    TopAppBar(
        title = { Text("大戦確認") },
        navigationIcon = {
            IconButton(onClick = onDismiss) {
                // The button shows only an icon, so contentDescription provides the label that
                // accessibility services read out.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "閉じる"
                )
            }
        }
    )
}
