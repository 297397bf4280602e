/*
 * Shows OcrBatchScreen as a navigation destination without reading any arguments; its back action
 * pops the stack, returning to the entry below it.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galdetra.ui.importflow.OcrBatchScreen

class OcrBatchRoute(private val nav: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        OcrBatchScreen(
            onBack = {
                nav.popBackStack()
            },
        )
    }
}
