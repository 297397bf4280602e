/*
 * Renders the confirming button of the restore prompt, which hides the prompt and then starts the
 * view model's download and restore.
 */
package com.galdetra.ui.sync

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ConfirmRestoreButton(
    viewModel: SyncViewModel,
    showRestoreConfirm: MutableState<Boolean>,
) {
    // The shared flag is set to false before the restore call, so the prompt is closed whatever
    // that call then does.
    TextButton(
        onClick = {
            showRestoreConfirm.value = false
            viewModel.downloadAndRestore()
        }
    ) {
        Text("SOSTITUISCI")
    }
}
