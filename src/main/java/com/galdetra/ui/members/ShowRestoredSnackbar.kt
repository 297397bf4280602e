/*
 * Shows a short snackbar with a fixed message and suspends until it is dismissed or acted on.
 */
package com.galdetra.ui.members

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

internal suspend fun showRestoredSnackbar(
    snackbarHostState: SnackbarHostState,
) {
    // The result of showSnackbar is ignored.
    snackbarHostState.showSnackbar(
        message = "\u5df2\u6062\u590d\u5168\u90e8\u5df2\u79bb\u961f\u6210\u5458",
        duration = SnackbarDuration.Short,
    )
}
