/*
 * Renders a button that puts a sync conflict aside through the view model's dismissConflict,
 * calling neither of the two resolve methods.
 */
package com.galdetra.ui.sync

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
internal fun DismissConflictButton(
    viewModel: SyncViewModel,
) {
    TextButton(
        onClick = {
            viewModel.dismissConflict()
        }
    ) {
        Text("DECIDI POI")
    }
}
