/*
 * Draws the event detail title, either as the event name in clickable text or, while editing, as a
 * single-line text field. Clicking the text asks the view model to start editing. The field shows
 * editingName and sends each keystroke to updateEditingName, so typed text appears only once the
 * view model updates that state.
 */
package com.galdetra.ui.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.galdetra.data.db.WarEventEntity
import com.galdetra.ui.components.CocShape

internal class EventDetailTitleContent(
    private val viewModel: EventDetailViewModel,
    private val isEditingName: State<Boolean>,
    private val editingName: State<String>,
    private val event: State<WarEventEntity?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (isEditingName.value) {
            // Remembered per view model so recompositions reuse one handler.
            val onValueChange = remember(viewModel) {
                { name: String ->
                    viewModel.updateEditingName(name)
                }
            }
            OutlinedTextField(
                value = editingName.value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.titleMedium,
                label = EventDetailScreenSingletons.nameLabel,
                singleLine = true,
                shape = CocShape.field,
            )
        } else {
            // A missing event or a blank name, for example "  ", both fall back to the fixed
            // default title.
            val eventName = (event.value?.eventName?.ifBlank { "战报详情" } ?: "战报详情")
            val onClick = remember(viewModel) {
                {
                    viewModel.startEditName()
                }
            }
            Text(
                text = eventName,
                modifier = Modifier.clickable(onClick = onClick),
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}
