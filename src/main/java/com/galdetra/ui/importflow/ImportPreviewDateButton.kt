/*
 * Renders the confirm button of the import preview's date picker. When pressed, it passes the
 * picker's selected millis, along with the parsed event, scope, view model and the caller's state
 * holders, to onDateSelected. It then hides the picker by clearing showDatePickerState.
 */
package com.galdetra.ui.importflow

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.galdetra.data.parser.WarJsonParser
import kotlinx.coroutines.CoroutineScope

// Confirms the picked date (if any) and closes the date picker.
@Composable
internal fun ImportPreviewDateButton(
    pickerState: DatePickerState,
    parsed: WarJsonParser.ParsedEvent,
    scope: CoroutineScope,
    viewModel: ImportViewModel,
    selectedDateMillisState: MutableState<Long?>,
    adjustedParsedState: MutableState<WarJsonParser.ParsedEvent>,
    eventTypeState: MutableState<EventType>,
    nameState: MutableState<String>,
    showDatePickerState: MutableState<Boolean>
) {
    // The lambda is rebuilt only when one of these four keys changes. The MutableState holders are
    // captured by reference, so the lambda always works through whatever they hold at click time.
    val onClick = remember(pickerState, parsed, scope, viewModel) {
        {
            // If no date is picked, selectedDateMillis is null and onDateSelected is skipped,
            // which leaves the name, event type and adjusted event as they were.
            pickerState.selectedDateMillis?.let { millis ->
                onDateSelected(
                    parsed = parsed,
                    scope = scope,
                    viewModel = viewModel,
                    selectedDateMillisState = selectedDateMillisState,
                    adjustedParsedState = adjustedParsedState,
                    eventTypeState = eventTypeState,
                    nameState = nameState,
                    millis = millis
                )
            }
            // This runs on both paths, so confirming always closes the picker.
            showDatePickerState.value = false
        }
    }
    TextButton(
        onClick = onClick
    ) {
        ImportPreviewDateButtonLabel()
    }
}
