/*
 * Shows the about screen for a navigation destination and wires its back action to the navigation
 * controller held by this class.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdetra.ui.settings.AboutScreen

class AboutRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Remembered with the controller as key, so recompositions reuse one lambda; the explicit
        // Unit type drops the Boolean that popBackStack returns.
        val navigateBack: () -> Unit =
            remember(navController) {
                { navController.popBackStack() }
            }
        AboutScreen(
            onBack = navigateBack,
        )
    }
}
