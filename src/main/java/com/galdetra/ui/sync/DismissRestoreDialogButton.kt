/*
 * Renders the cancel button of the restore prompt, which only clears the caller's shared
 * visibility flag and never reaches the view model.
 */
package com.galdetra.ui.sync

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DismissRestoreDialogButton(
    showRestoreConfirm: MutableState<Boolean>,
) {
    TextButton(onClick = { showRestoreConfirm.value = false }) { Text("ANNULLA") }
}
