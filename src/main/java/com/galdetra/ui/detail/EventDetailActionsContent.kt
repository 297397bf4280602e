/*
 * Supplies the trailing actions of the event detail top bar as a composable row lambda, switching
 * on isEditingName between two states. While editing, it shows save and cancel buttons that call
 * the view model. Otherwise it shows one share button, which exports the event as JSON through the
 * application repository and hands it to a system chooser. All inputs are State holders read at
 * click time, so the remembered handlers stay valid while the values change.
 */
package com.galdetra.ui.detail

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.galdetra.GaldeTraApplication
import com.galdetra.data.db.WarEventEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EventDetailActionsContent(
    private val editingName: State<String>,
    private val viewModel: EventDetailViewModel,
    private val scope: CoroutineScope,
    private val context: Context,
    private val eventId: String,
    private val event: State<WarEventEntity?>,
    private val isEditingName: State<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        if (isEditingName.value) {
            // Keyed on the State object rather than its text, so the handler reads the latest
            // value when tapped. A name that is empty after trimming, such as "  ", is never
            // passed to saveEventName.
            val onSave = remember(editingName, viewModel) {
                {
                    val nameToSave = editingName.value.trim()
                    if (nameToSave.isNotBlank()) {
                        viewModel.saveEventName(nameToSave)
                    }
                }
            }
            IconButton(
                onClick = onSave,
                content = EventDetailScreenSingletons.saveIcon,
            )
            val onCancel = remember(viewModel) {
                {
                    viewModel.cancelEditName()
                }
            }
            IconButton(
                onClick = onCancel,
                content = EventDetailScreenSingletons.cancelIcon,
            )
        } else {
            val onExport: () -> Unit = remember(scope, context, eventId, event) {
                {
                    // Runs in the caller's scope. Any exception from the export or from starting
                    // the chooser is caught and shown as a short toast with its message.
                    scope.launch {
                        try {
                            // Assumes the application object is GaldeTraApplication; any other type
                            // throws and lands in the catch below.
                            val app = context.applicationContext as GaldeTraApplication
                            val json = app.repository.exportEventJson(eventId)
                            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                                type = "application/json"
                                putExtra(Intent.EXTRA_TEXT, json)
                                // Falls back to a fixed subject when the event has not loaded.
                                putExtra(Intent.EXTRA_SUBJECT, event.value?.eventName ?: "战报")
                            }
                            context.startActivity(Intent.createChooser(sendIntent, "导出战报"))
                        } catch (error: Throwable) {
                            Toast.makeText(context, "导出失败：${error.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            IconButton(
                onClick = onExport,
                content = EventDetailScreenSingletons.shareIcon,
            )
        }
    }
}
