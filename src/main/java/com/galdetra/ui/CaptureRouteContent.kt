/*
 * Shows the capture settings screen for a navigation destination, with a back action built from
 * the controller given at construction.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdetra.ui.settings.CaptureScreen

class CaptureRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Remembering with the controller as key keeps the same lambda across recompositions; a
        // different controller instance gets a new lambda.
        val navigateBack: () -> Unit =
            remember(navController) {
                { navController.popBackStack() }
            }
        CaptureScreen(
            onBack = navigateBack,
        )
    }
}
