/*
 * Shows the appearance screen with a back action, plus a theme value and change callback that are
 * fixed at construction and passed straight through.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdetra.ui.settings.AppearanceScreen
import com.galdetra.ui.theme.ThemeStyle

class AppearanceRouteContent(
    private val navController: NavHostController,
    private val themeStyle: ThemeStyle,
    private val onThemeChange: (ThemeStyle) -> Unit,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Kept across recompositions until the controller instance changes; the Unit type discards
        // the Boolean result of popBackStack.
        val navigateBack: () -> Unit =
            remember(navController) {
                { navController.popBackStack() }
            }
        // This class never updates themeStyle itself; onThemeChange only reports the choice to
        // whoever built the instance.
        AppearanceScreen(
            onBack = navigateBack,
            themeStyle = themeStyle,
            onThemeChange = onThemeChange,
        )
    }
}
