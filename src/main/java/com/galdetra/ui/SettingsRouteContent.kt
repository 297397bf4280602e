/*
 * Builds the settings hub: six remembered callbacks, each pushing a fixed "settings/..." route on
 * the controller, are handed to the settings screen. Because every call pushes rather than
 * replaces, backing out of a sub-screen returns to this hub.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdetra.ui.settings.SettingsScreen

class SettingsRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Each remember is keyed only on navController, so the six lambdas keep their identity
        // across recompositions and the screen is not handed new callbacks on every pass.
        val navigateAppearance: () -> Unit =
            remember(navController) {
                { navController.navigate("settings/appearance") }
            }
        val navigateData: () -> Unit =
            remember(navController) {
                { navController.navigate("settings/data") }
            }
        val navigateCapture: () -> Unit =
            remember(navController) {
                { navController.navigate("settings/capture") }
            }
        val navigateGeneral: () -> Unit =
            remember(navController) {
                { navController.navigate("settings/general") }
            }
        val navigateAbout: () -> Unit =
            remember(navController) {
                { navController.navigate("settings/about") }
            }
        val navigateOcr: () -> Unit =
            remember(navController) {
                { navController.navigate("settings/ocr") }
            }
        // Routes are plain strings here, so a sub-screen route renamed in the graph must be
        // changed here too, or navigate throws for the unknown route.
        SettingsScreen(
            onNavigateAppearance = navigateAppearance,
            onNavigateData = navigateData,
            onNavigateCapture = navigateCapture,
            onNavigateGeneral = navigateGeneral,
            onNavigateAbout = navigateAbout,
            onNavigateOcr = navigateOcr,
        )
    }
}
