/*
 * Shows the general settings screen, wiring back to a stack pop and the update action to the
 * "update_settings" route on the same controller.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdetra.ui.settings.GeneralScreen

class GeneralRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Both lambdas are remembered with the controller as key, giving the screen stable
        // callbacks across recompositions.
        val navigateBack: () -> Unit =
            remember(navController) {
                { navController.popBackStack() }
            }
        // Each call runs navigate again, so repeated taps push the route once per tap.
        val navigateUpdate: () -> Unit =
            remember(navController) {
                { navController.navigate("update_settings") }
            }
        GeneralScreen(
            onBack = navigateBack,
            onNavigateUpdate = navigateUpdate,
        )
    }
}
