/*
 * Shows the data settings screen with two actions: going back by popping the stack, and opening
 * the sync destination by pushing it.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdetra.ui.settings.DataScreen

class DataRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val navigateBack: () -> Unit =
            remember(navController) {
                { navController.popBackStack() }
            }
        // Pushes the "sync" route on top of this entry, so popping there returns here; the route
        // must exist in the graph or navigate throws.
        val navigateSync: () -> Unit =
            remember(navController) {
                { navController.navigate("sync") }
            }
        DataScreen(
            onBack = navigateBack,
            onOpenSync = navigateSync,
        )
    }
}
