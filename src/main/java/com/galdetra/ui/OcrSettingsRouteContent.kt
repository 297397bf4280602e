/*
 * Shows the OCR settings screen, supplying a back action that pops the back stack of the
 * controller given at construction.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdetra.ui.settings.OcrSettingsScreen

class OcrSettingsRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        OcrSettingsScreen(
            onBack =
                remember(navController) {
                    { navController.popBackStack() }
                },
        )
    }
}
