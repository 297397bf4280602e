/*
 * Shows ImportScreen as a destination; finishing or going back pops it off the stack, while batch
 * OCR pushes the ocr_batch route on top.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galdetra.ui.importflow.ImportScreen

class ImportRoute(private val nav: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Done and back do the same pop, so both return to whichever entry was below this one.
        ImportScreen(
            onDone = {
                nav.popBackStack()
            },
            onBack = {
                nav.popBackStack()
            },
            onBatchOcr = {
                nav.navigate("ocr_batch")
            },
        )
    }
}
