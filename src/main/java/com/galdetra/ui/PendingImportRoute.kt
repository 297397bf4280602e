/*
 * Opens ImportScreen for a pending import named by the pendingId route argument; done and back
 * both pop the stack.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galdetra.ui.importflow.ImportScreen

class PendingImportRoute(private val nav: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing argument yields an empty string, never null.
        val pendingId =
            entry.arguments?.getString("pendingId")
                ?: ""

        // Unlike ImportRoute, no batch OCR callback is passed here.
        ImportScreen(
            onDone = {
                nav.popBackStack()
            },
            onBack = {
                nav.popBackStack()
            },
            pendingId = pendingId,
        )
    }
}
