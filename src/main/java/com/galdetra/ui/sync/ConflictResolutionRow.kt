/*
 * Lays out the choice between the two sides of a sync conflict as a row of text buttons, each
 * handing the decision straight to the view model and keeping no state of its own.
 */
package com.galdetra.ui.sync

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/**
 * Due pulsanti: scegli la versione locale oppure quella remota.
 */
@Composable
internal fun ConflictResolutionRow(
    viewModel: SyncViewModel,
) {
    // The buttons sit 4 dp apart and line up along their top edges.
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Picks the local version; how the remote copy is then treated is left to the view model.
        TextButton(
            onClick = {
                viewModel.resolveConflictKeepLocal()
            }
        ) {
            Text("TIENI LOCALE")
        }
        // Picks the remote version instead.
        TextButton(
            onClick = {
                viewModel.resolveConflictKeepRemote()
            }
        ) {
            Text("TIENI REMOTO")
        }
    }
}
